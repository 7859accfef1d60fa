package it.obsatix.areariservata;

/**
 * Receives either a PIN with a password, or a user needing a reset PIN.
 */
public interface RegistrationListener {

    void onRegister(String pin, String password);

    void onRequestResetPasswordPin(String user);

}
