package it.obsatix.areariservata;

/**
 * Receives either a username with a password, or a user needing a reset PIN.
 */
public interface RegistrationListener {

    void onRegister(String username, String password);

    void onRequestResetPasswordPin(String user);

}
