/*
 * Wraps the remote REST API as static, callback-based calls. Each call builds its parameters,
 * sends them through NetworkInterface to a URL from ServiceConsts, parses the JSON reply with Gson
 * into a model, and passes that model to the caller's RunnableResponse. Failures go through
 * handleError, which swaps the raw body for the server's error message when that message parses.
 * Calls that send a bearer token answer a 401 by refreshing the session with token, which also
 * stores the new session through SessionManager, and then repeat once wrapped in Retry. setApiKey
 * must run before the calls that send the API key.
 */
package it.obsatix.areariservata;

import android.content.Context;

import com.google.gson.Gson;

import it.datamove.differenziatisdk.network.NetworkInterface;
import it.datamove.differenziatisdk.network.RunnableResponse;
import it.obsatix.areariservata.models.DettaglioUtenzaResponse;
import it.obsatix.areariservata.models.ErrorResponse;
import it.obsatix.areariservata.models.FattureResponse;
import it.obsatix.areariservata.models.FileResponse;
import it.obsatix.areariservata.models.RicercaUtenzeResponse;
import it.obsatix.areariservata.models.SoggettiResponse;
import it.obsatix.areariservata.models.SvuotamentiDettaglioResponse;
import it.obsatix.areariservata.models.TokenResponse;
import it.obsatix.areariservata.models.UserResponse;

import java.util.HashMap;
import java.util.Map;

public class ServiceInterface {

    private static final String TAG = "EcoserviziServiceInterface";

    /**
     * Shared by every call. register sends it as AntheaApiKey, the PIN and password-reset calls
     * send it as ApiKey, and the password-grant branch of token sends it as apikey. Until
     * setApiKey runs it is null, and that null goes into the parameter maps.
     */
    private static String mApiKey;

    /**
     * Because the field is static, this sets the key for every later call in the process. Calls
     * whose maps were already built keep the value they read.
     */
    public static void setApiKey(String apiKey) {
        ServiceInterface.mApiKey = apiKey;
    }

    /**
     * Creates an account by posting the form fields with RegistrationMode set to SendMailPin. The
     * reply body reaches the caller as raw text, and no session or token is involved.
     */
    public static void register(final Context context, String username, String email, String password, String codComune, String codCliente, String codFiscPIva, String referral, final RunnableResponse<String> response) {

        Map<String, String> params = new HashMap<>();
        params.put("AntheaApiKey", mApiKey);
        params.put("Username", username);
        params.put("Email", email);
        params.put("Referral", referral);
        params.put("Password", password);
        params.put("CodComune", codComune);
        params.put("CodCliente", codCliente);
        params.put("CodFiscPIva", codFiscPIva);
        params.put("RegistrationMode", "SendMailPin");

        // The null headers map means registration is sent without an Authorization header.
        NetworkInterface.doPOSTObjectRequest(context, ServiceConsts.URL_REGISTER, null, params, new RunnableResponse<String>() {
            @Override
            public void success(String msg) {
                super.success(msg);
                // Unlike the other calls, an exception thrown by the caller's success is not
                // caught here, so it is not turned into a failure.
                response.success(msg);
            }

            @Override
            public void failure(int code, String msg) {
                super.failure(code, msg);
                // Goes to handleError directly. Registration has no session to refresh, so a 401
                // is reported like any other code.
                handleError(code, msg, response);
            }
        });

    }

    /**
     * Sends only the user id and confirm token, with no API key and no Authorization header. The
     * raw reply is passed through.
     */
    public static void confirmRegistration(final Context context, String userId, String confirmToken, final RunnableResponse<String> response) {

        Map<String, String> params = new HashMap<>();
        params.put("UserId", userId);
        params.put("ConfirmToken", confirmToken);

        NetworkInterface.doPOSTObjectRequest(context, ServiceConsts.URL_CONFIRM_REGISTRATION, null, params, new RunnableResponse<String>() {
            @Override
            public void success(String msg) {
                super.success(msg);
                try {
                    // Any exception here, including one thrown by the caller's own success,
                    // becomes failure(-1, ...), which reaches the caller through handleError. A
                    // caller can therefore see success and then failure.
                    response.success(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure(-1, "Errore di comunicazione");
                }
            }

            @Override
            public void failure(int code, String msg) {
                super.failure(code, msg);
                handleError(code, msg, response);
            }
        });


    }

    /**
     * Asks for a new PIN for username, keyed by the shared API key. No session is needed.
     */
    public static void requestNewPin(final Context context, String username, final RunnableResponse<String> response) {

        Map<String, String> params = new HashMap<>();
        params.put("ApiKey", mApiKey);
        params.put("Username", username);

        NetworkInterface.doPOSTObjectRequest(context, ServiceConsts.URL_REQUEST_NEW_PIN, null, params, new RunnableResponse<String>() {
            @Override
            public void success(String msg) {
                super.success(msg);
                try {
                    response.success(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure(-1, "Errore di comunicazione");
                }
            }

            @Override
            public void failure(int code, String msg) {
                super.failure(code, msg);
                handleError(code, msg, response);
            }
        });


    }

    /**
     * Sets newPassword for username, sending the received pin under the ResetToken key.
     */
    public static void resetPasswordPin(final Context context, String username, String pin, String newPassword, final RunnableResponse<String> response) {

        Map<String, String> params = new HashMap<>();
        params.put("ApiKey", mApiKey);
        params.put("Username", username);
        params.put("ResetToken", pin);
        params.put("NewPassword", newPassword);

        NetworkInterface.doPOSTObjectRequest(context, ServiceConsts.URL_RESET_PASSWORD_PIN, null, params, new RunnableResponse<String>() {
            @Override
            public void success(String msg) {
                super.success(msg);
                try {
                    response.success(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure(-1, "Errore di comunicazione");
                }
            }

            @Override
            public void failure(int code, String msg) {
                super.failure(code, msg);
                handleError(code, msg, response);
            }
        });


    }

    /**
     * Asks the server for a reset PIN for username. Like the other PIN calls, it is sent without a
     * session.
     */
    public static void requestResetPasswordPin(final Context context, String username, final RunnableResponse<String> response) {

        Map<String, String> params = new HashMap<>();
        params.put("ApiKey", mApiKey);
        params.put("Username", username);

        NetworkInterface.doPOSTObjectRequest(context, ServiceConsts.URL_REQUEST_RESET_PASSWORD_PIN, null, params, new RunnableResponse<String>() {
            @Override
            public void success(String msg) {
                super.success(msg);
                try {
                    response.success(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure(-1, "Errore di comunicazione");
                }
            }

            @Override
            public void failure(int code, String msg) {
                super.failure(code, msg);
                handleError(code, msg, response);
            }
        });


    }

    /**
     * Obtains a session in one of two modes, chosen by refreshToken, and stores it before the
     * caller sees it. It is also the refresh step that every authenticated call uses after a 401.
     */
    public static void token(final Context context, final String username, final String password, final String refreshToken, final RunnableResponse<TokenResponse> response) {

        Map<String, String> params = new HashMap<>();
        // A null refreshToken means a password grant with username, password and the API key, as
        // in token(ctx, "u", "p", null, cb). A non-null one, as on the 401 path, sends only
        // grant_type refresh_token and the token, ignoring username and password.
        if (refreshToken == null) {
            params.put("username", username);
            params.put("password", password);
            params.put("grant_type", "password");
            params.put("apikey", mApiKey);
        } else {
            params.put("grant_type", "refresh_token");
            params.put("refresh_token", refreshToken);
        }
        params.put("client_id", ServiceConsts.CLIENT_ID);

        // Sent without headers, because the credentials or refresh token travel in the body.
        NetworkInterface.doPOSTRequest(context, ServiceConsts.URL_TOKEN, null, params, new RunnableResponse<String>() {
            @Override
            public void success(String msg) {
                super.success(msg);
                try {
                    TokenResponse tokenResponse = new Gson().fromJson(msg, TokenResponse.class);
                    // Saving first means SessionManager.readSession returns this session, whether
                    // refreshed or new, by the time the caller runs. A parse exception skips the
                    // save and reports -1.
                    SessionManager.updateSession(context, tokenResponse);
                    response.success(tokenResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure(-1, "Errore di comunicazione");
                }
            }

            @Override
            public void failure(int code, String msg) {
                super.failure(code, msg);
                // A failed refresh goes through handleError here. On the 401 paths it then passes
                // through the calling method's token callback, which runs handleError again on the
                // already extracted text.
                handleError(code, msg, response);
            }
        });


    }

    /**
     * Fetches the record named by the session's codCliente with a bearer token. A null session
     * throws NullPointerException before anything is sent.
     */
    public static void soggetti(final Context context, final TokenResponse session, final RunnableResponse<SoggettiResponse> response) {

        String url = ServiceConsts.URL_SOGGETTI;
        // For codCliente "C1" the URL ends in /common/soggetti/C1, inserted as is with no
        // encoding. A null codCliente makes String.replace throw.
        url = url.replace("{ID}", session.getCodCliente());

        Map<String, String> headers = new HashMap<>();
        // Built from the passed session rather than from SessionManager, so the repeat uses the
        // refreshed tr it was given.
        headers.put("Authorization", "Bearer " + session.getAccessToken());

        NetworkInterface.doGETRequest(context, url, headers, new RunnableResponse<String>() {
            @Override
            public void success(String msg) {
                super.success(msg);
                try {
                    SoggettiResponse soggettiResponse = new Gson().fromJson(msg, SoggettiResponse.class);
                    response.success(soggettiResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    // -1 is not 401, so a parse failure goes straight to handleError without a
                    // refresh. Its text is not JSON, so the caller gets it as is.
                    failure(-1, "Errore di comunicazione");
                }
            }

            @Override
            public void failure(int code, String msg) {
                super.failure(code, msg);

                // On 401 the access token is refreshed with the session's refresh token and the
                // same call is repeated once with the new session. The repeat carries a Retry
                // callback, so a 401 to it goes to handleError instead of another refresh.
                final RunnableResponse<TokenResponse> tokenCallback = new RunnableResponse<TokenResponse>() {
                    @Override
                    public void success(TokenResponse tr) {
                        super.success(tr);
                        soggetti(context, tr, new Retry<>(response));
                    }

                    @Override
                    public void failure(int code, String msg) {
                        // A failed refresh ends the call: the caller gets the refresh's failure
                        // and no repeat is made.
                        handleError(code, msg, response);
                    }
                };

                // Only 401 triggers a refresh; any other code, or a 401 to the repeat, goes straight
                // to handleError.
                if (code == 401 && !(response instanceof Retry)) {
                    // Passing null credentials together with the refresh token selects the refresh
                    // grant in token. If the session has no refresh token, token takes the
                    // password-grant branch with a null username and password instead.
                    token(context, null, null, session.getRefreshToken(), tokenCallback);
                } else {
                    handleError(code, msg, response);
                }

            }
        });

    }

    /**
     * Changes the password using the session's bearer token. After a 401, the repeat resends the
     * same old and new passwords with the refreshed session.
     */
    public static void changePassword(final Context context, final TokenResponse session, final String oldPassword, final String newPassword, final RunnableResponse<String> response) {

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + session.getAccessToken());

        Map<String, String> params = new HashMap<>();
        params.put("OldPassword", oldPassword);
        params.put("NewPassword", newPassword);

        NetworkInterface.doPOSTObjectRequest(context, ServiceConsts.URL_CHANGE_PASSWORD, headers, params, new RunnableResponse<String>() {
            @Override
            public void success(String msg) {
                super.success(msg);
                try {
                    response.success(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure(-1, "Errore di comunicazione");
                }
            }

            @Override
            public void failure(int code, String msg) {
                super.failure(code, msg);
                // Same single refresh-and-repeat as soggetti, carrying the password arguments into
                // the repeat.
                final RunnableResponse<TokenResponse> tokenCallback = new RunnableResponse<TokenResponse>() {
                    @Override
                    public void success(TokenResponse tr) {
                        super.success(tr);
                        changePassword(context, tr, oldPassword, newPassword, new Retry<>(response));
                    }

                    @Override
                    public void failure(int code, String msg) {
                        handleError(code, msg, response);
                    }
                };

                if (code == 401 && !(response instanceof Retry)) {
                    token(context, null, null, session.getRefreshToken(), tokenCallback);
                } else {
                    handleError(code, msg, response);
                }
            }
        });



    }

    /**
     * Fetches URL_USER with the bearer token and parses the reply into UserResponse, refreshing
     * once on a 401.
     */
    public static void user(final Context context, final TokenResponse session, final RunnableResponse<UserResponse> response) {

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + session.getAccessToken());

        NetworkInterface.doGETRequest(context, ServiceConsts.URL_USER, headers, new RunnableResponse<String>() {
            @Override
            public void success(String msg) {
                super.success(msg);
                try {
                    UserResponse userResponse = new Gson().fromJson(msg, UserResponse.class);
                    response.success(userResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure(-1, "Errore di comunicazione");
                }
            }

            @Override
            public void failure(int code, String msg) {
                super.failure(code, msg);
                final RunnableResponse<TokenResponse> tokenCallback = new RunnableResponse<TokenResponse>() {
                    @Override
                    public void success(TokenResponse tr) {
                        super.success(tr);
                        user(context, tr, new Retry<>(response));
                    }

                    @Override
                    public void failure(int code, String msg) {
                        // A failed refresh reaches the caller with code -2 in place of the
                        // refresh's own status. The other calls here pass that status on
                        // unchanged.
                        handleError(-2, msg, response);
                    }
                };

                if (code == 401 && !(response instanceof Retry)) {
                    token(context, null, null, session.getRefreshToken(), tokenCallback);
                } else {
                    handleError(code, msg, response);
                }
            }
        });

    }

    /**
     * Searches the utenze of the session's codCliente. The id goes inside a nested Query object,
     * not at the top level.
     */
    public static void ricercaUtenze(final Context context, final TokenResponse session, final RunnableResponse<RicercaUtenzeResponse> response) {

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + session.getAccessToken());

        Map<String, Object> params = new HashMap<>();
        // params maps Query to a second map holding IdUtente, for example Query → {IdUtente=C1}.
        // Map<String, Object> is what allows that nesting.
        HashMap<String, String> query = new HashMap<>();
        query.put("IdUtente", session.getCodCliente());
        params.put("Query", query);

        NetworkInterface.doPOSTObjectRequest(context, ServiceConsts.URL_UTENZE_RICERCA, headers, params, new RunnableResponse<String>() {
            @Override
            public void success(String msg) {
                super.success(msg);
                try {
                    RicercaUtenzeResponse ricercaUtenzeResponse = new Gson().fromJson(msg, RicercaUtenzeResponse.class);
                    response.success(ricercaUtenzeResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure(-1, "Errore di comunicazione");
                }
            }

            @Override
            public void failure(int code, String msg) {
                super.failure(code, msg);
                final RunnableResponse<TokenResponse> tokenCallback = new RunnableResponse<TokenResponse>() {
                    @Override
                    public void success(TokenResponse tr) {
                        super.success(tr);
                        ricercaUtenze(context, tr, new Retry<>(response));
                    }

                    @Override
                    public void failure(int code, String msg) {
                        handleError(code, msg, response);
                    }
                };

                if (code == 401 && !(response instanceof Retry)) {
                    token(context, null, null, session.getRefreshToken(), tokenCallback);
                } else {
                    handleError(code, msg, response);
                }
            }
        });


    }

    /**
     * Fetches details for one idUtenza with the bearer token, refreshing once on a 401 and
     * repeating with the same id.
     */
    public static void dettaglioUtenza(final Context context, final TokenResponse session, final int idUtenza, final RunnableResponse<DettaglioUtenzaResponse> response) {

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + session.getAccessToken());

        Map<String, Object> params = new HashMap<>();
        // idUtenza is boxed as an Integer in the Object map rather than turned into a string as in
        // file.
        params.put("IdUtenza", idUtenza);

        NetworkInterface.doPOSTObjectRequest(context, ServiceConsts.URL_UTENZA_DETTAGLIO, headers, params, new RunnableResponse<String>() {
            @Override
            public void success(String msg) {
                super.success(msg);
                try {
                    DettaglioUtenzaResponse dettaglioUtenzaResponse = new Gson().fromJson(msg, DettaglioUtenzaResponse.class);
                    response.success(dettaglioUtenzaResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure(-1, "Errore di comunicazione");
                }
            }

            @Override
            public void failure(int code, String msg) {
                super.failure(code, msg);
                final RunnableResponse<TokenResponse> tokenCallback = new RunnableResponse<TokenResponse>() {
                    @Override
                    public void success(TokenResponse tr) {
                        super.success(tr);
                        dettaglioUtenza(context, tr, idUtenza, new Retry<>(response));
                    }

                    @Override
                    public void failure(int code, String msg) {
                        handleError(code, msg, response);
                    }
                };

                if (code == 401 && !(response instanceof Retry)) {
                    token(context, null, null, session.getRefreshToken(), tokenCallback);
                } else {
                    handleError(code, msg, response);
                }
            }
        });


    }

    /**
     * Lists fatture for the session's codCliente. The id is sent as IdUtente at the top level of
     * the body, unlike ricercaUtenze's nested Query.
     */
    public static void fatture(final Context context, final TokenResponse session, final RunnableResponse<FattureResponse> response) {

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + session.getAccessToken());

        Map<String, String> params = new HashMap<>();
        params.put("IdUtente", session.getCodCliente());

        NetworkInterface.doPOSTObjectRequest(context, ServiceConsts.URL_FATTURE, headers, params, new RunnableResponse<String>() {
            @Override
            public void success(String msg) {
                super.success(msg);
                try {
                    FattureResponse fattureResponse = new Gson().fromJson(msg, FattureResponse.class);
                    response.success(fattureResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure(-1, "Errore di comunicazione");
                }
            }

            @Override
            public void failure(int code, String msg) {
                super.failure(code, msg);
                final RunnableResponse<TokenResponse> tokenCallback = new RunnableResponse<TokenResponse>() {
                    @Override
                    public void success(TokenResponse tr) {
                        super.success(tr);
                        fatture(context, tr, new Retry<>(response));
                    }

                    @Override
                    public void failure(int code, String msg) {
                        handleError(code, msg, response);
                    }
                };

                if (code == 401 && !(response instanceof Retry)) {
                    token(context, null, null, session.getRefreshToken(), tokenCallback);
                } else {
                    handleError(code, msg, response);
                }
            }
        });


    }

    /**
     * Fetches one file's description, whose inline content or S3 details DownloadManager.download
     * then uses to save the file.
     */
    public static void file(final Context context, final TokenResponse session, final int fileId, final RunnableResponse<FileResponse> response) {

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + session.getAccessToken());

        String url = ServiceConsts.URL_FILE;
        // fileId + "" turns the int into text, so 42 gives a URL ending in /common/files/42.
        url = url.replace("{ID}", fileId + "");

        NetworkInterface.doGETRequest(context, url, headers, new RunnableResponse<String>() {
            @Override
            public void success(String msg) {
                super.success(msg);
                try {
                    FileResponse fileResponse = new Gson().fromJson(msg, FileResponse.class);
                    response.success(fileResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure(-1, "Errore di comunicazione");
                }
            }

            @Override
            public void failure(int code, String msg) {
                super.failure(code, msg);
                final RunnableResponse<TokenResponse> tokenCallback = new RunnableResponse<TokenResponse>() {
                    @Override
                    public void success(TokenResponse tr) {
                        super.success(tr);
                        file(context, tr, fileId, new Retry<>(response));
                    }

                    @Override
                    public void failure(int code, String msg) {
                        handleError(code, msg, response);
                    }
                };

                if (code == 401 && !(response instanceof Retry)) {
                    token(context, null, null, session.getRefreshToken(), tokenCallback);
                } else {
                    handleError(code, msg, response);
                }
            }
        });

    }

    /**
     * Pages through svuotamenti for one idUtenza, optionally filtered by year and month. Null
     * paging arguments fall back to defaults.
     */
    public static void svuotamentiDettaglio(final Context context, final TokenResponse session, final int idUtenza, final Integer year, final Integer month, final Integer numPage, final Integer maxItems, final RunnableResponse<SvuotamentiDettaglioResponse> response) {

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + session.getAccessToken());

        Map<String, Object> params = new HashMap<>();
        params.put("IdUtenza", idUtenza);
        // A null year or month leaves Anno or Mese out of the body entirely instead of sending
        // null.
        if (year != null) {
            params.put("Anno", year);
        }
        if (month != null) {
            params.put("Mese", month);
        }
        // For numPage null and maxItems 20, the body gets NumPage 1 and Take 20. With both null,
        // it gets NumPage 1 and Take 100.
        params.put("NumPage", numPage == null ? 1 : numPage);
        params.put("Take", maxItems == null ? 100 : maxItems);

        NetworkInterface.doPOSTObjectRequest(context, ServiceConsts.URL_SVUOTAMENTI_DETTAGLIO, headers, params, new RunnableResponse<String>() {
            @Override
            public void success(String msg) {
                super.success(msg);
                try {
                    SvuotamentiDettaglioResponse svuotamentiDettaglioResponse = new Gson().fromJson(msg, SvuotamentiDettaglioResponse.class);
                    response.success(svuotamentiDettaglioResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    failure(-1, "Errore di comunicazione");
                }
            }

            @Override
            public void failure(int code, String msg) {
                super.failure(code, msg);
                final RunnableResponse<TokenResponse> tokenCallback = new RunnableResponse<TokenResponse>() {
                    @Override
                    public void success(TokenResponse tr) {
                        super.success(tr);
                        // The repeat gets the original, still nullable arguments, so it rebuilds
                        // the same body with the same defaults.
                        svuotamentiDettaglio(context, tr, idUtenza, year, month, numPage, maxItems, new Retry<>(response));
                    }

                    @Override
                    public void failure(int code, String msg) {
                        handleError(code, msg, response);
                    }
                };

                if (code == 401 && !(response instanceof Retry)) {
                    token(context, null, null, session.getRefreshToken(), tokenCallback);
                } else {
                    handleError(code, msg, response);
                }
            }
        });


    }

    /**
     * Turns a failure body into the server's message by parsing msg as ErrorResponse and
     * forwarding its message with the original code. If msg is not valid JSON, or is null or empty
     * so that Gson yields null and getMessage throws, the raw msg is forwarded instead. The code
     * is never changed here.
     */
    private static void handleError(int code, String msg, RunnableResponse response) {
        try {
            ErrorResponse errorResponse = new Gson().fromJson(msg, ErrorResponse.class);
            response.failure(code, errorResponse.getMessage());
        } catch (Exception e) {
            response.failure(code , msg);
        }
    }

    /**
     * The callback of a call repeated after a 401 refreshed the token: it hands every answer to the
     * caller's callback, and marks the repeat, so that each call refreshes at most once.
     */
    private static class Retry<T> extends RunnableResponse<T> {

        /**
         * The caller's callback, which receives every outcome of the repeat.
         */
        private final RunnableResponse<T> response;

        Retry(RunnableResponse<T> response) {
            this.response = response;
        }

        @Override
        public void success(T data) {
            response.success(data);
        }

        @Override
        public void failure(int statusCode, String message) {
            response.failure(statusCode, message);
        }

        /**
         * Forwarded too, so a not-modified outcome of the repeat still reaches the caller.
         */
        @Override
        public void notModified() {
            response.notModified();
        }
    }

}
