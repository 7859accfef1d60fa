/*
 * Holds two public string constants used as registration status keys.
 */
package it.datamove.obsatix;

public class QuickstartPreferences {

    public static final String REGISTRATION_COMPLETE = "registrationComplete";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";

}
