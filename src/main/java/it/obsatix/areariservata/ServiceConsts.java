/*
 * Holds the API base address, the client id sent with token requests, and each endpoint URL built
 * from that base.
 */
package it.obsatix.areariservata;

class ServiceConsts {

    /**
     * Every URL below is this base followed by a path, so changing it moves every call.
     */
    public static final String URL_ENDPOINT = "https://api.ecoservizi.example";
    /**
     * Sent as client_id in both grant modes of ServiceInterface.token.
     */
    public static final String CLIENT_ID = "YOUR_CLIENT_ID";
    public static final String URL_REGISTER = URL_ENDPOINT + "/r11/v9/profili/Register";
    public static final String URL_CONFIRM_REGISTRATION = URL_ENDPOINT + "/r11/v9/profili/ConfirmRegistration";
    public static final String URL_RESET_PASSWORD_PIN = URL_ENDPOINT + "/r11/v9/profili/ResetPasswordPin";
    public static final String URL_REQUEST_RESET_PASSWORD_PIN = URL_ENDPOINT + "/r11/v9/profili/RequestResetPasswordPin";
    public static final String URL_REQUEST_NEW_PIN = URL_ENDPOINT + "/r11/v9/profili/RequestNewPin";
    public static final String URL_TOKEN = URL_ENDPOINT + "/r11/v9/profili/token";
    /**
     * ServiceInterface.soggetti replaces {ID} with the session's codCliente.
     */
    public static final String URL_SOGGETTI = URL_ENDPOINT + "/r11/v9/common/soggetti/{ID}";
    public static final String URL_CHANGE_PASSWORD = URL_ENDPOINT + "/r11/v9/profili/ChangePassword";
    public static final String URL_USER = URL_ENDPOINT + "/r11/v9/profili/user";
    public static final String URL_LOGOUT = URL_ENDPOINT + "/r11/v9/profili/logout";
    public static final String URL_UTENZE_RICERCA = URL_ENDPOINT + "/r11/v9/tariffa/utenze/ricerca";
    public static final String URL_UTENZA_DETTAGLIO = URL_ENDPOINT + "/r11/v9/tariffa/utenze/dettaglio/ricerca";
    public static final String URL_FATTURE = URL_ENDPOINT + "/r11/v9/tariffa/utenti/fatture";
    /**
     * ServiceInterface.file replaces {ID} with the numeric file id, so 42 gives a URL ending in
     * /common/files/42.
     */
    public static final String URL_FILE = URL_ENDPOINT + "/r11/v9/common/files/{ID}";
    public static final String URL_SVUOTAMENTI_DETTAGLIO = URL_ENDPOINT + "/r11/v9/tariffa/svuotamenti/dettaglio";
    
}
