/*
 * Wraps a remote HTTP API as static, callback-driven calls for an Android client. Each method
 * builds a URL from the settable scheme in mProtocol plus a fixed path, fills path placeholders or
 * a parameter map, and hands both to NetworkInterface with a RunnableResponse. The plain JSON
 * getters pass the caller's callback straight through and so deliver the raw body. Every other
 * method wraps the callback in an anonymous RunnableResponse<String> that parses the reply with
 * Gson, or ignores it, and reports any parse exception or network failure as failure(-1, "Errore
 * di comunicazione"). The scheme string and the date-only formatter are the only static state
 * shared by all calls; beyond that the methods depend on no call order, though many write calls
 * take a token and a phone number supplied by the caller.
 */
package it.datamove.differenziatisdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.datamove.differenziatisdk.models.Avanzamento;
import it.datamove.differenziatisdk.models.Banner;
import it.datamove.differenziatisdk.models.CalendarioGiornoSingolo;
import it.datamove.differenziatisdk.models.Geocode;
import it.datamove.differenziatisdk.models.LastVersion;
import it.datamove.differenziatisdk.models.News;
import it.datamove.differenziatisdk.models.NewsCategory;
import it.datamove.differenziatisdk.models.NewsNumber;
import it.datamove.differenziatisdk.models.NewsSubscription;
import it.datamove.differenziatisdk.models.NotificationHistory;
import it.datamove.differenziatisdk.models.ProfileAddResult;
import it.datamove.differenziatisdk.models.ReverseGeocode;
import it.datamove.differenziatisdk.models.RiempimentoDistributore;
import it.datamove.differenziatisdk.models.Servizio;
import it.datamove.differenziatisdk.models.ServizioChangesSubscription;
import it.datamove.differenziatisdk.models.ServizioExecutionSubscription;
import it.datamove.differenziatisdk.network.NetworkInterface;
import it.datamove.differenziatisdk.network.RunnableResponse;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Every member is static and every call returns void, so the outcome reaches the caller only
 * through the RunnableResponse passed in. That callback fires from the network callback, or right
 * away for the input checks in getToken, serviceSubscribe and saveProfile, which fail before any
 * request is built.
 */
public class ServiceInterface {

    /**
     * Log tag for the Log.i calls here; addSegnalazioneGenerica logs its parameters under "params"
     * instead.
     */
    private static final String TAG = "ServiceInterface";
    private static String mProtocol = "https";
    /**
     * Produces a date with year, month and day only, so the time of day inside a Date never
     * changes what is sent for Data, DataInizio or DataFine. No locale or time zone is given, so
     * the device defaults apply. addSegnalazioneGenerica and addSegnalazioneServizio use their own
     * timestamp formatter instead.
     */
    private static SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Affects only URLs built after this call, because the field is concatenated fresh inside each
     * method.
     */
    public static void setProtocol(String mProtocol) { ServiceInterface.mProtocol = mProtocol; }

    /**
     * Hands the caller's callback straight to NetworkInterface, so success receives the unparsed
     * body and failure receives whatever status and message NetworkInterface reports, not the
     * fixed -1 used by the wrapped calls.
     */
    public static void getClienti(Context context, final String idEnte, String hash, final RunnableResponse<String> response) {
        // A null hash becomes the literal path segment "null". idEnte has no such guard:
        // String.replace throws NullPointerException on a null replacement, so a null idEnte fails
        // here before any request.
        String url = (mProtocol + "://recycling-api.example/api/json/servizi/clienti/{idEnte}/{hash}").replace("{idEnte}", idEnte).replace("{hash}", hash == null ? "null" : hash);
        NetworkInterface.doGETRequest(context, url, null, response);
    }

    /**
     * Same unparsed pass-through as getClienti, for the aree path. A null hash again becomes
     * "null", and idEnte must be non-null.
     */
    public static void getAree(Context context, final String idEnte, String hash, final RunnableResponse<String> response) {
        String url = (mProtocol + "://recycling-api.example/api/json/aree/{idEnte}/{hash}").replace("{idEnte}", idEnte).replace("{hash}", hash == null ? "null" : hash);
        NetworkInterface.doGETRequest(context, url, null, response);
    }

    /**
     * Same unparsed pass-through as getClienti, for the distributori path.
     */
    public static void getDistributori(Context context, final String idEnte, String hash, final RunnableResponse<String> response) {
        String url = (mProtocol + "://recycling-api.example/api/json/distributori/{idEnte}/{hash}").replace("{idEnte}", idEnte).replace("{hash}", hash == null ? "null" : hash);
        NetworkInterface.doGETRequest(context, url, null, response);
    }

    /**
     * Same unparsed pass-through as getClienti, for the cestini path.
     */
    public static void getCestini(Context context, final String idEnte, String hash, final RunnableResponse<String> response) {
        String url = (mProtocol + "://recycling-api.example/api/json/cestini/{idEnte}/{hash}").replace("{idEnte}", idEnte).replace("{hash}", hash == null ? "null" : hash);
        NetworkInterface.doGETRequest(context, url, null, response);
    }

    /**
     * Same pattern as getClienti, but the path has two fixed segments, rifiuti/aree, before idEnte
     * and hash.
     */
    public static void getRifiutiAree(Context context, final String idEnte, String hash, final RunnableResponse<String> response) {
        String url = (mProtocol + "://recycling-api.example/api/json/rifiuti/aree/{idEnte}/{hash}").replace("{idEnte}", idEnte).replace("{hash}", hash == null ? "null" : hash);
        NetworkInterface.doGETRequest(context, url, null, response);
    }

    /**
     * Same pattern as getRifiutiAree, with rifiuti/contenitori as the fixed segments.
     */
    public static void getRifiutiContenitori(Context context, final String idEnte, String hash, final RunnableResponse<String> response) {
        String url = (mProtocol + "://recycling-api.example/api/json/rifiuti/contenitori/{idEnte}/{hash}").replace("{idEnte}", idEnte).replace("{hash}", hash == null ? "null" : hash);
        NetworkInterface.doGETRequest(context, url, null, response);
    }

    /**
     * Same unparsed pass-through as getClienti, for the conferimenti path.
     */
    public static void getConferimenti(Context context, final String idEnte, String hash, final RunnableResponse<String> response) {
        String url = (mProtocol + "://recycling-api.example/api/json/conferimenti/{idEnte}/{hash}").replace("{idEnte}", idEnte).replace("{hash}", hash == null ? "null" : hash);
        NetworkInterface.doGETRequest(context, url, null, response);
    }

    /**
     * Same unparsed pass-through as getClienti, for the tipologiesegnalazioni path.
     */
    public static void getTipologieSegnalazioni(Context context, final String idEnte, String hash, final RunnableResponse<String> response) {

        String url = (mProtocol + "://recycling-api.example/api/json/tipologiesegnalazioni/{idEnte}/{hash}").replace("{idEnte}", idEnte).replace("{hash}", hash == null ? "null" : hash);
        NetworkInterface.doGETRequest(context, url, null, response);
    }

    /**
     * Posts the coordinates and turns the JSON reply into one ReverseGeocode object. This is the
     * first of the wrapped calls; the wrapper shape explained here repeats in most of the methods
     * below.
     */
    public static void reverseGeocode(Context context, final String idEnte, final double latitude, final double longitude, final RunnableResponse<ReverseGeocode> response) {

        String url = mProtocol + "://recycling-api.example/api/geocode/reverse";
        Map<String, Object> parameters = new HashMap<>();
        // The key spelling here is "IdEnte", while most other calls use "IDEnte". The server sees
        // these names exactly as written, so each key must keep its own spelling when a call is
        // edited.
        parameters.put("IdEnte", idEnte);
        parameters.put("Latitude", latitude);
        parameters.put("Longitude", longitude);

        // The inner callback receives the raw String. Success tries to parse it and forwards the
        // model object; failure collapses to a fixed code and message.
        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    Log.i(TAG, data);
                    // A TypeToken is not needed for a non-generic class, but it gives the same
                    // result as passing ReverseGeocode.class. A body of JSON null yields null, and
                    // the toString call below then throws, which sends the call down the failure
                    // path.
                    ReverseGeocode geocode = new Gson().fromJson(data, new TypeToken<ReverseGeocode>() {
                    }.getType());
                    Log.i(TAG, geocode.toString());
                    response.success(geocode);

                } catch (Exception e) {

                    e.printStackTrace();

                    // Calling this.failure instead of response.failure directly runs the override
                    // below. A parse error therefore reaches the caller exactly like a network
                    // error. An exception thrown from inside the caller's own success handler is
                    // caught here too and also ends in a failure call.
                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                // The incoming statusCode and message are dropped. The caller cannot tell an HTTP
                // error from a parse error, since both arrive as -1 with the same text.
                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Forward lookup: sends only the free-text address and parses the reply into a Geocode, using
     * the same wrapper as reverseGeocode.
     */
    public static void geocode(Context context, final String address, final RunnableResponse<Geocode> response) {

        String url = mProtocol + "://recycling-api.example/api/geocode";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Address", address);

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    Log.i(TAG, data);
                    // A null parse result makes the toString call below throw, so an empty answer
                    // ends in failure, not in success(null).
                    Geocode geocode = new Gson().fromJson(data, new TypeToken<Geocode>() {
                    }.getType());
                    Log.i(TAG, geocode.toString());
                    response.success(geocode);

                } catch (Exception e) {

                    e.printStackTrace();

                    // Routes the exception through the failure override so the caller gets -1 and
                    // the fixed message.
                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                // Drops the real status and message, as every wrapped failure in this class does.
                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Reads the progress list for a phone number. The number goes in the URL path, not in a body.
     */
    public static void getAvanzamenti(Context context, final String idEnte, final String numCell, final RunnableResponse<ArrayList<Avanzamento>> response) {

        // "+39" is put in front of numCell, so callers pass the number without a prefix: numCell
        // "12345" gives the path segment "+3912345". A number that already carries the prefix
        // would be sent with it twice.
        String url = (mProtocol + "://recycling-api.example/api/segnalazioni/avanzamenti/{idEnte}/{numCell}").replace("{idEnte}", idEnte).replace("{numCell}", "+39" + numCell);
        NetworkInterface.doGETRequest(context, url, null, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    // For a List type token, Gson builds an ArrayList, which is why the result can
                    // be held as ArrayList. An empty JSON array gives an empty list. JSON null
                    // gives null, which is passed to success unchanged because nothing here
                    // dereferences it.
                    ArrayList<Avanzamento> lista = new Gson().fromJson(data, new TypeToken<List<Avanzamento>>() {
                    }.getType());

                    response.success(lista);

                } catch (Exception e) {

                    e.printStackTrace();

                    // Any parse exception becomes the same -1 failure the network path produces.
                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });
    }

    /**
     * Unlike most calls here, the caller's callback is passed through unwrapped, so the raw body
     * and the original failure status reach it. The number gets the same "+39" prefix as in
     * getAvanzamenti.
     */
    public static void validatePhone(Context context, final String idEnte, String numCell, RunnableResponse<String> response) {

        String url = (mProtocol + "://recycling-api.example/api/profile/validate/{idEnte}/{numCell}")
                .replace("{idEnte}", idEnte)
                .replace("{numCell}", "+39" + numCell);
        NetworkInterface.doGETRequest(context, url, null, response);
    }

    /**
     * Posts the entity, phone number and pin, and hands back only the "token" string from the JSON
     * reply. The pin check runs first, and a failed check ends the call with no request made.
     */
    public static void getToken(Context context, final String idEnte, final String numCell, final String pin, final RunnableResponse<String> response) {

        // the pin must be numeric
        try {
            // Integer.valueOf accepts only text that fits an int. "0042" and "-7" pass. A null
            // pin, an empty pin, "12a", or an eleven-digit pin beyond the int range throws, and
            // the call ends with "Pin errato".
            Integer.valueOf(pin);
        } catch (Exception ex) {
            response.failure(-1, "Pin errato");
            return;
        }

        String url = mProtocol + "://recycling-api.example/api/profile/getToken";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("IdEnte", idEnte);
        parameters.put("NumCell", "+39" + numCell);
        // The pin is sent as the original string, not as the parsed int, so leading zeros survive:
        // "0042" goes out as "0042", not 42.
        parameters.put("Pine", pin);

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    // The reply is read as a flat string map. Only the "token" entry is passed on,
                    // so a reply without that key reaches success as null rather than as a
                    // failure.
                    HashMap<String, String> res = new Gson().fromJson(data, new TypeToken<HashMap<String, String>>() {
                    }.getType());

                    response.success(res.get("token"));

                } catch (Exception e) {

                    e.printStackTrace();

                    // A body that is not a JSON object lands here and is reported as failure(-1,
                    // ...).
                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });


    }

    /**
     * Looks up services for a client and street, with an optional day, and parses the reply into a
     * list of Servizio.
     */
    public static void servizi(Context context, String idEnte, int idCliente, int idVia, String descrizione, Date data,
                               final RunnableResponse<ArrayList<Servizio>> response) {

        String url = mProtocol + "://recycling-api.example/api/serviziOSM/ServiziLookUp";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("IDEnte", idEnte);
        // IDCliente and IDVia are plain ints and are always sent, so a value of -1 reaches the
        // server as -1. Nothing here filters it as it does in other calls.
        parameters.put("IDCliente", idCliente);
        parameters.put("IDVia", idVia);
        parameters.put("Descrizione", descrizione);
        // When data is null the Data key is left out of the body entirely, rather than sent as
        // null.
        if (data != null)
            parameters.put("Data", mDateFormat.format(data));

        Log.i(TAG, parameters.toString());

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    Log.i(TAG, data);
                    // Gson builds an ArrayList for the List token, so the assignment holds.
                    ArrayList<Servizio> lista = new Gson().fromJson(data, new TypeToken<List<Servizio>>() {
                    }.getType());
                    // If the body parses to null, this toString throws, so an empty reply ends in
                    // failure rather than in success(null).
                    Log.i(TAG, lista.toString());
                    response.success(lista);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Same lookup as servizi, but it sends a street name plus coordinates instead of a
     * description. The reply is parsed the same way.
     */
    public static void serviziPunto(Context context, String idEnte, int idCliente, int idVia, String via,
                                    double latitudine, double longitudine, Date data,
                                    final RunnableResponse<ArrayList<Servizio>> response) {

        String url = mProtocol + "://recycling-api.example/api/serviziOSM/ServiziLookUpPunto";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("IDEnte", idEnte);
        parameters.put("IDCliente", idCliente);
        parameters.put("IDVia", idVia);
        parameters.put("Via", via);
        // The coordinates are always sent here, zero included, unlike addSegnalazione, which drops
        // them when either is zero.
        parameters.put("Latitudine", latitudine);
        parameters.put("Longitudine", longitudine);
        // The optional day is handled as in servizi: a null date leaves Data out.
        if (data != null)
            parameters.put("Data", mDateFormat.format(data));

        Log.i(TAG, parameters.toString());

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    Log.i(TAG, data);
                    ArrayList<Servizio> lista = new Gson().fromJson(data, new TypeToken<List<Servizio>>() {
                    }.getType());
                    // A null list makes this call throw and turns the reply into a failure.
                    Log.i(TAG, lista.toString());
                    response.success(lista);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Files a report with contact data, an address and an optional point, service and day. The
     * reply body is never read; any success from NetworkInterface counts as done.
     */
    public static void addSegnalazione(Context context, String token, String numCell, final String idEnte, final int idCliente, final int idVia, String via, String nome, String cognome, String email, String civico, Date data, int idServizio, String descrizione, double latitudine, double longitudine, String img, final RunnableResponse<Void> response) {
        String url = (mProtocol + "://recycling-api.example/api/segnalazioni/add");
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Token", token);
        // The same "+39" prefix rule as getAvanzamenti applies to the number in the body.
        parameters.put("NumCell", "+39" + numCell);
        parameters.put("IDEnte", idEnte);
        parameters.put("IDCliente", idCliente);
        parameters.put("Nome", nome);
        parameters.put("Cognome", cognome);
        parameters.put("Email", email);
        parameters.put("NumeroCivico", civico);
        parameters.put("IDVia", idVia);
        parameters.put("Via", via);
        // Both coordinates must be non-zero to be sent. If either one is exactly 0, both keys are
        // left out, so a point with latitude 0 and any longitude is sent with no coordinates.
        if (latitudine != 0 && longitudine != 0) {
            parameters.put("Latitudine", latitudine);
            parameters.put("Longitudine", longitudine);
        }
        if (data != null)
            parameters.put("Data", mDateFormat.format(data));
        // -1 marks "no service": IDServizio is omitted then, and any other value, 0 included, is
        // sent.
        if (idServizio != -1)
            parameters.put("IDServizio", idServizio);

        parameters.put("Descrizione", descrizione);
        parameters.put("Img", img);

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    // success(null) is called with no look at data. The try block therefore
                    // catches only exceptions thrown by the caller's own handler, which then get
                    // reported as failure.
                    response.success(null);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Files a general report of a given ticket type with an optional point and a list of images.
     * Data is stamped from the device clock at call time, not taken from the caller.
     */
    public static void addSegnalazioneGenerica(Context context, String token, String numCell, final String idEnte, final Integer idCliente, String nome, String cognome, String email, String civico, int idVia, String via, Double latitude, Double longitude, Integer idTipologiaTicket, String[] images, String descrizione, final RunnableResponse<Void> response) {
        String url = (mProtocol + "://recycling-api.example/api/segnalazioni/addSegnalazioneGenerica");
        // A new formatter is made on each call. Its pattern adds hours, minutes and seconds after
        // a literal T, unlike the shared date-only mDateFormat.
        SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Token", token);
        parameters.put("NumCell", "+39" + numCell);
        parameters.put("IDEnte", idEnte);
        // idCliente is an Integer and is put as is, so a null goes into the map as a null value.
        parameters.put("IDCliente", idCliente);
        parameters.put("Nome", nome);
        parameters.put("Cognome", cognome);
        parameters.put("Email", email);
        parameters.put("NumeroCivico", civico);
        parameters.put("IDVia", idVia);
        parameters.put("Via", via);
        // new Date() is read here, so the timestamp is when the request is built, in the device's
        // default time zone.
        parameters.put("Data", postFormater.format(new Date()));
        // A null Double leaves that key out. Here zero is a valid coordinate and is sent, unlike
        // in addSegnalazione.
        if (longitude != null)
            parameters.put("Longitudine", longitude);
        if (latitude != null)
            parameters.put("Latitudine", latitude);
        parameters.put("IDTipologiaTicket", idTipologiaTicket);
        // The array is put in the map unchanged; how it is serialised is up to
        // doPOSTObjectRequest.
        parameters.put("Images", images);
        parameters.put("Descrizione", descrizione);

        // the auth token is kept out of the log
        Map<String, Object> loggedParameters = new HashMap<>(parameters);
        loggedParameters.remove("Token");
        Log.d("params", loggedParameters.toString());

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    // The reply is ignored, as in addSegnalazione.
                    response.success(null);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });
    }

    /**
     * Service report sent to the segnalazioniOSM path. It takes boxed Integer and Double values,
     * so null marks a value as absent where the int version used -1 or 0.
     */
    public static void addSegnalazioneServizio(Context context, String token, String numCell, final String idEnte, final Integer idCliente, final Integer idVia, String via, String nome, String cognome, String email, String civico, Date date, Integer idServizio, String descrizione, Double latitude, Double longitude, String img, final RunnableResponse<Void> response) {

        String url = (mProtocol + "://recycling-api.example/api/segnalazioniOSM/add");
        // Local timestamp formatter with the same pattern as in addSegnalazioneGenerica. Here the
        // time comes from the caller's date, not from the clock.
        SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Token", token);
        parameters.put("NumCell", "+39" + numCell);
        parameters.put("IDEnte", idEnte);
        // idCliente and idVia are put even when null, unlike the optional coordinates, date and
        // service below.
        parameters.put("IDCliente", idCliente);
        parameters.put("Nome", nome);
        parameters.put("Cognome", cognome);
        parameters.put("Email", email);
        parameters.put("NumeroCivico", civico);
        parameters.put("IDVia", idVia);
        // Each coordinate is checked for null on its own, so a caller can send one without the
        // other.
        if (longitude != null)
            parameters.put("Longitudine", longitude);
        if (latitude != null)
            parameters.put("Latitudine", latitude);
        parameters.put("Via", via);
        // A null date leaves Data out, so the server gets no timestamp key at all.
        if (date != null)
            parameters.put("Data", postFormater.format(date));
        // null or -1 leaves IDServizio out.
        if (idServizio != null && idServizio != -1)
            parameters.put("IDServizio", idServizio);
        parameters.put("Descrizione", descrizione);
        parameters.put("Img", img);

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {

                    // The body is not parsed; success(null) marks completion.
                    response.success(null);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });
    }

    /**
     * Reports a broken bin. Data is today's date from the device clock in date-only form, and the
     * point is always sent.
     */
    public static void addSegnalazioneBidoneRotto(Context context, String token, String numCell, final String idEnte, final int idCliente, final int idVia, String via, String nome, String cognome, String email, String civico, String eta, double latitudine, double longitudine, String img, final RunnableResponse<Void> response) {

        String url = mProtocol + "://recycling-api.example/api/segnalazioni/addbidonerotto";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Token", token);
        parameters.put("NumCell", "+39" + numCell);
        parameters.put("IDEnte", idEnte);
        parameters.put("IDCliente", idCliente);
        parameters.put("Nome", nome);
        parameters.put("Cognome", cognome);
        parameters.put("Email", email);
        parameters.put("NumeroCivico", civico);
        parameters.put("IDVia", idVia);
        parameters.put("Via", via);
        // The date-only formatter is used, so only the day goes out, unlike the full timestamp in
        // addSegnalazioneGenerica.
        parameters.put("Data", mDateFormat.format(new Date()));
        // eta is parsed as a double and rounded to a long: "2.4" gives 2, "2.5" gives 3, "-2.5"
        // gives -2. A null or non-numeric eta throws here, in the caller's thread, before any
        // request, and that exception is not caught in this method.
        parameters.put("Eta", Math.round(Double.parseDouble(eta)));
        // Coordinates are put unconditionally, so 0 is sent as 0.
        parameters.put("Latitudine", latitudine);
        parameters.put("Longitudine", longitudine);
        parameters.put("Img", img);

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    // The reply is not read; any network success is reported as success(null).
                    response.success(null);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Reports an illegal dump. It carries a Comune name but no IDCliente or IDVia, and stamps
     * today's date from the device clock.
     */
    public static void addSegnalazioneDiscaricaAbusiva(Context context, String token, String numCell, final String idEnte, final String nome, final String cognome, final String email, final String comune, String via, double latitudine, double longitudine, final String img, final RunnableResponse<Void> response) {

        String url = mProtocol + "://recycling-api.example/api/segnalazioni/adddiscaricaabusiva";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Token", token);
        // Same "+39" prefix rule as the other report calls.
        parameters.put("NumCell", "+39" + numCell);
        parameters.put("IDEnte", idEnte);
        parameters.put("Nome", nome);
        parameters.put("Cognome", cognome);
        parameters.put("Email", email);
        parameters.put("Comune", comune);
        parameters.put("Via", via);
        // Date-only, from the device clock at call time.
        parameters.put("Data", mDateFormat.format(new Date()));
        // Both coordinates are always sent, even when zero.
        parameters.put("Latitudine", latitudine);
        parameters.put("Longitudine", longitudine);
        parameters.put("Img", img);

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    // The reply body is ignored.
                    response.success(null);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });
    }

    /**
     * Books a bulky-waste pickup. Telefono is sent exactly as given, while NumCell gets the "+39"
     * prefix, so the two numbers follow different formatting rules.
     */
    public static void sendPrenotazioneIngombranti(Context context, String token, String numCell, final String idEnte, final int idCliente, final String deviceToken, String nome, String cognome, String cf, String indirizzo, String telefono, final RunnableResponse<Void> response) {
        String url = mProtocol + "://recycling-api.example/api/prenotazioniingombranti/add";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Token", token);
        parameters.put("NumCell", "+39" + numCell);
        parameters.put("Telefono", telefono);
        parameters.put("IDEnte", idEnte);
        parameters.put("IDCliente", idCliente);
        parameters.put("DeviceToken", deviceToken);
        // DeviceType is 1 in every request in this class that carries it.
        parameters.put("DeviceType", 1);
        parameters.put("Nome", nome);
        parameters.put("Cognome", cognome);
        parameters.put("CF", cf);
        parameters.put("Indirizzo", indirizzo);

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {

                    // Completion only; the reply is not parsed.
                    response.success(null);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });
    }

    /**
     * Widens a single date to its whole calendar month, then delegates to the range overload. Any
     * day in a 30-day month gives day 1 through day 30, and a day in a leap-year February gives
     * day 1 through day 29.
     */
    public static void calendario(Context context, String idEnte, int idCliente, int idVia, String descrizione, Date mese, final RunnableResponse<ArrayList<CalendarioGiornoSingolo>> response) {
        // Calendar.getInstance uses the default time zone and locale, so the month is the one the
        // date falls in on the device. mese must be non-null, since setTime needs a date.
        Calendar cal = Calendar.getInstance();
        cal.setTime(mese);
        // getActualMinimum and getActualMaximum depend on the month already set, so the first-day
        // step must run before the last-day step reads the length. The time of day stays as in
        // mese, but only the date part is formatted later.
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMinimum(Calendar.DAY_OF_MONTH));
        Date firstOfMonth = cal.getTime();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        Date lastOfMonth = cal.getTime();
        calendario(context, idEnte, idCliente, idVia, descrizione, firstOfMonth, lastOfMonth, response);
    }

    /**
     * Fetches collection days between two dates for a client and street. Both dates are required,
     * since they are formatted with no null check, unlike the optional Data in servizi.
     */
    public static void calendario(Context context, String idEnte, int idCliente, int idVia, String descrizione, Date dataInizio, Date dataFine, final RunnableResponse<ArrayList<CalendarioGiornoSingolo>> response) {

        String url = mProtocol + "://recycling-api.example/api/serviziOSM/getCalendario";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("IDEnte", idEnte);
        parameters.put("IDCliente", idCliente);
        parameters.put("IDVia", idVia);
        // Only the date part is sent, so a dataFine late in the evening still covers that whole
        // day on the server side exactly as a midnight value would.
        parameters.put("DataInizio", mDateFormat.format(dataInizio));
        parameters.put("DataFine", mDateFormat.format(dataFine));
        parameters.put("Descrizione", descrizione);

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    Log.i(TAG, data);
                    // Gson gives an ArrayList for the List token. A JSON null body is forwarded as
                    // null.
                    ArrayList<CalendarioGiornoSingolo> lista = new Gson().fromJson(data, new TypeToken<List<CalendarioGiornoSingolo>>() {
                    }.getType());
                    response.success(lista);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Same calendar lookup as the range overload of calendario, but located by street name and
     * coordinates instead of IDVia and Descrizione. Both dates are again required.
     */
    public static void calendarioPunto(Context context, String idEnte, int idCliente, String via, double latitudine, double longitudine, Date dataInizio, Date dataFine, final RunnableResponse<ArrayList<CalendarioGiornoSingolo>> response) {
        String url = mProtocol + "://recycling-api.example/api/serviziOSM/getCalendarioPunto";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("IDEnte", idEnte);
        parameters.put("IDCliente", idCliente);
        parameters.put("Via", via);
        // The coordinates are always sent, zero included.
        parameters.put("Latitudine", latitudine);
        parameters.put("Longitudine", longitudine);
        parameters.put("DataInizio", mDateFormat.format(dataInizio));
        parameters.put("DataFine", mDateFormat.format(dataFine));

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    Log.i(TAG, data);
                    // The same list parsing as calendario; a null result is passed through
                    // unchecked.
                    ArrayList<CalendarioGiornoSingolo> lista = new Gson().fromJson(data, new TypeToken<List<CalendarioGiornoSingolo>>() {
                    }.getType());
                    response.success(lista);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });
    }

    /**
     * Reads the news list for idEnte via GET. idEnte must be non-null because of the replace call.
     */
    public static void news(Context context, String idEnte, final RunnableResponse<ArrayList<News>> response) {

        String url = (mProtocol + "://recycling-api.example/api/news/{idEnte}").replace("{idEnte}", idEnte);
        NetworkInterface.doGETRequest(context, url, null, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    // An empty JSON array yields an empty list; JSON null yields null, forwarded
                    // as is.
                    ArrayList<News> lista = new Gson().fromJson(data, new TypeToken<List<News>>() {
                    }.getType());

                    response.success(lista);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Sends the old and new device tokens in one body. The reply is only logged, and success(null)
     * follows.
     */
    public static void renewSubscriptions(Context context, String oldDeviceToken, String newDeviceToken, final RunnableResponse<Void> response) {

        String url = mProtocol + "://recycling-api.example/api/news/renewSubscriptions";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("OldDeviceToken", oldDeviceToken);
        parameters.put("NewDeviceToken", newDeviceToken);

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {

                    // String.valueOf keeps Log.i from receiving a null message if data is null.
                    Log.i(TAG, String.valueOf(data));

                    // The body has no effect on the result; any network success counts as done.
                    response.success(null);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Subscription with only entity and device, posted to the same path as the longer overload
     * below, which adds category, client and service filters.
     */
    public static void subscribe(Context context, String idEnte, String deviceToken, final RunnableResponse<Void> response) {

        String url = mProtocol + "://recycling-api.example/api/news/subscribe";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("IDEnte", idEnte);
        parameters.put("DeviceToken", deviceToken);
        // The same fixed DeviceType value used throughout the class.
        parameters.put("DeviceType", 1);

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {

                    // Logged only; the body is not parsed.
                    Log.i(TAG, String.valueOf(data));

                    response.success(null);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Each of the three filters uses -1 to mean "leave out": a call with idCategoriaNews 3 and -1
     * for the other two sends IDCategoriaNews 3 and nothing for IDCliente or IDServizio. With all
     * three at -1, the body matches the short overload.
     */
    public static void subscribe(Context context, String idEnte, String deviceToken, int idCategoriaNews, int idCliente, int idServizio, final RunnableResponse<Void> response) {

        String url = mProtocol + "://recycling-api.example/api/news/subscribe";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("IDEnte", idEnte);
        parameters.put("DeviceToken", deviceToken);
        parameters.put("DeviceType", 1);
        if (idCategoriaNews != -1)
            parameters.put("IDCategoriaNews", idCategoriaNews);
        if (idCliente != -1)
            parameters.put("IDCliente", idCliente);
        if (idServizio != -1)
            parameters.put("IDServizio", idServizio);

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {

                    // Logged only; the body has no effect on the outcome.
                    Log.i(TAG, String.valueOf(data));

                    response.success(null);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Subscribes a device to service events for a street. It checks its inputs first, and a
     * missing field ends the call with no request.
     */
    public static void serviceSubscribe(Context context, String idEnte, String deviceToken, int tipo, int idCliente, int idVia, String via, ArrayList<Integer> idServizi, int reminder, final RunnableResponse<Void> response) {

        String url = mProtocol + "://recycling-api.example/api/serviziOSM/subscribe";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("IDEnte", idEnte);
        parameters.put("DeviceToken", deviceToken);
        parameters.put("DeviceType", 1);
        // Reminder and DeviceType go into the map before the check. When the check fails, the map
        // is simply dropped, so the order has no effect on the outcome.
        parameters.put("Reminder", reminder);

        // -1 marks a missing client or street, and the service list must hold at least one id. Any
        // of these four conditions answers "Campi mancanti" right away.
        if (idVia == -1 || idCliente == -1 || idServizi == null || idServizi.size() == 0) {
            response.failure(-1, "Campi mancanti");
        }
        else {
            parameters.put("Tipo", tipo);
            parameters.put("IDVia", idVia);
            parameters.put("IDCliente", idCliente);
            // The Integer list is put as is; its encoding is left to doPOSTObjectRequest.
            parameters.put("IDServizi", idServizi);

            NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
                @Override
                public void success(String data) {
                    super.success(data);

                    try {
                        // Completion only; the reply body is not read.
                        response.success(null);

                    } catch (Exception e) {

                        e.printStackTrace();

                        this.failure(-1, "Errore di comunicazione");
                    }

                }

                @Override
                public void failure(int statusCode, String message) {
                    super.failure(statusCode, message);

                    response.failure(-1, "Errore di comunicazione");
                }

            });
        }
    }

    /**
     * Reads fill data for one machine of a client. Unlike the other list calls it returns a List,
     * not an ArrayList, though Gson still builds an ArrayList underneath.
     */
    public static void distributoriRiempimento(Context context, int idMacchina, int idCliente,
                                               final RunnableResponse<List<RiempimentoDistributore>> response) {

        String url = mProtocol + "://recycling-api.example/api/distributori/riempimento";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("IDCliente", idCliente);
        parameters.put("IDMacchina", idMacchina);

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    // The type token is built into a local Type first; the parse works the same as
                    // inlining it in fromJson.
                    Type listType = new TypeToken<List<RiempimentoDistributore>>() {
                    }.getType();
                    List<RiempimentoDistributore> riempimenti = new Gson().fromJson(data, listType);
                    response.success(riempimenti);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Removes one news subscription by id for a device. The map is object-valued and goes through
     * doPOSTObjectRequest.
     */
    public static void unsubscribe(Context context, String deviceToken, String id, final RunnableResponse<Void> response) {

        String url = mProtocol + "://recycling-api.example/api/news/unsubscribe";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("DeviceToken", deviceToken);
        parameters.put("Id", id);

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                // The parent receives null here instead of the body; the body is never used either
                // way.
                super.success(null);

                try {
                    response.success(null);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Removes an execution subscription. This map holds only strings and goes through
     * doPOSTRequest, not doPOSTObjectRequest.
     */
    public static void executionUnsubscribe(Context context, String deviceToken, String id, RunnableResponse<Void> response) {

        String url = mProtocol + "://recycling-api.example/api/serviziOSM/unsubscribeExecution";
        Map<String, String> parameters = new HashMap<>();
        parameters.put("DeviceToken", deviceToken);
        parameters.put("Id", id);

        NetworkInterface.doPOSTRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    // Completion only; no body is parsed.
                    response.success(null);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }
        });
    }

    /**
     * Same shape as executionUnsubscribe, for the unsubscribeChanges path.
     */
    public static void changesUnsubscribe(Context context, String deviceToken, String id, RunnableResponse<Void> response) {

        String url = mProtocol + "://recycling-api.example/api/serviziOSM/unsubscribeChanges";
        Map<String, String> parameters = new HashMap<>();
        parameters.put("DeviceToken", deviceToken);
        parameters.put("Id", id);

        NetworkInterface.doPOSTRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    // Completion only.
                    response.success(null);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }
        });
    }

    /**
     * Lists the news subscriptions of a device. The key is "deviceToken" with a lower-case d,
     * unlike "DeviceToken" in the write calls, and the server receives it as spelled.
     */
    public static void subscriptions(Context context, String deviceToken, final RunnableResponse<ArrayList<NewsSubscription>> response) {
        String url = mProtocol + "://recycling-api.example/api/news/subscriptions";
        Map<String, String> parameters = new HashMap<>();
        parameters.put("deviceToken", deviceToken);

        NetworkInterface.doPOSTRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    Log.i(TAG, data);
                    // Gson yields an ArrayList for the List token; JSON null is forwarded as null.
                    ArrayList<NewsSubscription> lista = new Gson().fromJson(data, new TypeToken<List<NewsSubscription>>() {
                    }.getType());
                    response.success(lista);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {

                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Same request shape as subscriptions, with the body parsed into execution subscriptions.
     */
    public static void executionSubscriptions(Context context, String deviceToken, final RunnableResponse<ArrayList<ServizioExecutionSubscription>> response) {
        String url = mProtocol + "://recycling-api.example/api/serviziOSM/executionSubscriptions";
        Map<String, String> parameters = new HashMap<>();
        parameters.put("deviceToken", deviceToken);

        NetworkInterface.doPOSTRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    Log.i(TAG, data);
                    // The list is built by Gson as an ArrayList; a null result goes to success
                    // unchanged.
                    ArrayList<ServizioExecutionSubscription> servizi = new Gson().fromJson(data, new TypeToken<List<ServizioExecutionSubscription>>() {
                    }.getType());
                    response.success(servizi);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {

                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Same request shape as subscriptions, with the body parsed into change subscriptions.
     */
    public static void changesSubscriptions(Context context, String deviceToken, final RunnableResponse<ArrayList<ServizioChangesSubscription>> response) {
        String url = mProtocol + "://recycling-api.example/api/serviziOSM/changesSubscriptions";
        Map<String, String> parameters = new HashMap<>();
        parameters.put("deviceToken", deviceToken);

        NetworkInterface.doPOSTRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    Log.i(TAG, data);
                    // A null parse result is passed through, as in executionSubscriptions.
                    ArrayList<ServizioChangesSubscription> servizi = new Gson().fromJson(data, new TypeToken<List<ServizioChangesSubscription>>() {
                    }.getType());
                    response.success(servizi);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {

                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Reads the news categories of idEnte via GET and parses them into a list.
     */
    public static void categorie(Context context, String idEnte, final RunnableResponse<ArrayList<NewsCategory>> response) {

        String url = (mProtocol + "://recycling-api.example/api/news/categorie/{idEnte}").replace("{idEnte}", idEnte);
        NetworkInterface.doGETRequest(context, url, null, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    Log.i(TAG, data);
                    // An empty array gives an empty list; JSON null is passed on as null.
                    ArrayList<NewsCategory> lista = new Gson().fromJson(data, new TypeToken<List<NewsCategory>>() {
                    }.getType());
                    response.success(lista);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });


    }

    /**
     * Reports a fixed Version string of "1.1" for a device. The caller cannot choose the version
     * sent.
     */
    public static void changeVersion(Context context, String idEnte, String deviceToken, final RunnableResponse<Void> response) {

        String url = mProtocol + "://recycling-api.example/api/device/changeVersion";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("IDEnte", idEnte);
        parameters.put("DeviceToken", deviceToken);
        parameters.put("DeviceType", 1);
        parameters.put("Version", "1.1");

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {

            @Override
            public void success(String data) {
                super.success(data);

                // There is no try block here, unlike the other wrappers, so an exception from the
                // caller's success handler is not turned into a failure call.
                response.success(null);
            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Asks for the latest version record with Tipo fixed at 1, and parses the reply into a
     * LastVersion.
     */
    public static void lastVersion(Context context, String idEnte, final RunnableResponse<LastVersion> response) {

        Map<String, Object> parameters = new HashMap<>();
        parameters.put("IdEnte", idEnte);
        parameters.put("Tipo", 1);

        NetworkInterface.doPOSTObjectRequest(context, mProtocol + "://recycling-api.example/api/app/lastversion", null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {

                    // LastVersion is not generic, so the class itself is enough for Gson, with no
                    // TypeToken needed.
                    LastVersion version = new Gson().fromJson(data, LastVersion.class);

                    response.success(version);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Saves a profile for a phone and device. A missing client aborts before any request; a
     * missing street is simply left out.
     */
    public static void saveProfile(Context context, String idEnte, String token, String deviceToken, String numCell, int idCliente, int idVia, String numerocivico, final RunnableResponse<Void> response) {

        String url = mProtocol + "://recycling-api.example/api/profile/save";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("NumCell", "+39" + numCell);
        parameters.put("IdEnte", idEnte);
        parameters.put("Token", token);
        parameters.put("DeviceToken", deviceToken);
        parameters.put("DeviceType", 1);
        parameters.put("NumeroCivico", numerocivico);

        // -1 is the "no client" sentinel. The failure is reported at once, and the partly filled
        // map is dropped.
        if (idCliente == -1) {

            response.failure(-1, "Campi mancanti");
            return;
        }

        parameters.put("IDCliente", idCliente);

        // IDVia is optional: -1 leaves it out while IDCliente stays, so a profile can be saved
        // with a client and no street.
        if (idVia != -1) {

            parameters.put("IDVia", idVia);

        }


        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {

                    // The reply is ignored; a network success completes the call.
                    response.success(null);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });

    }

    /**
     * Downloads banners for idEnte. No hash of them is kept, so "null" goes in its place, as for a
     * list with no cached copy. The reply list is passed on as parsed.
     */
    public static void getBanners(Context context, final String idEnte, final RunnableResponse<ArrayList<Banner>> response) {

        String url = (mProtocol + "://recycling-api.example/api/json/banner/{idEnte}/{hash}").replace("{idEnte}", idEnte).replace("{hash}", "null");
        NetworkInterface.doGETRequest(context, url, null, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);


                try {

                    // For a List token Gson builds an ArrayList; a JSON null body would be
                    // forwarded as null.
                    ArrayList<Banner> lista = new Gson().fromJson(data, new TypeToken<List<Banner>>() {
                    }.getType());

                    response.success(lista);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                // As in the other wrappers, the real status and message are replaced with -1 and
                // the fixed text.
                response.failure(-1, "Errore di comunicazione");
            }

        });


    }

    /**
     * Fetches recent notifications for a device. Numero is fixed at 10 and the caller cannot
     * change it.
     */
    public static void lastNotifications(Context context, String deviceToken, final RunnableResponse<ArrayList<NotificationHistory>> response) {

        String url = mProtocol + "://recycling-api.example/api/notification/last";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Numero", 10);
        parameters.put("DeviceToken", deviceToken);

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);


                try {

                    Log.i(TAG, "lastNotifications: " + data);
                    // An empty JSON array gives an empty list; JSON null is forwarded as null,
                    // since nothing dereferences it.
                    ArrayList<NotificationHistory> history = new Gson().fromJson(data, new TypeToken<List<NotificationHistory>>() {
                    }.getType());

                    response.success(history);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });
    }

    /**
     * Asks for a count tied to a news id and passes on only the N field of the parsed NewsNumber.
     */
    public static void newsNumberFrom(Context context, String idEnte, int idNews, final RunnableResponse<Integer> responseInt) {

        String url = mProtocol + "://recycling-api.example/api/news/getNumberFrom";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("IdEnte", idEnte);
        parameters.put("IdNews", idNews);

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);


                try {

                    // If the body is JSON null, number is null and reading N throws, so that case
                    // ends in failure, not in success.
                    NewsNumber number = new Gson().fromJson(data, new TypeToken<NewsNumber>() {
                    }.getType());

                    // number.N is passed to the Integer callback as is; if N is an int it is
                    // boxed, and if it is already an Integer a null value would go through.
                    responseInt.success(number.N);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                responseInt.failure(-1, "Errore di comunicazione");
            }

        });
    }

    /**
     * Files a report for a street that is not in the list, giving free-text comune and via. The
     * callback is typed Integer but only ever receives null on success.
     */
    public static void segnalazioneNoVia(Context context, int tipologia, String idEnte, String comune, String via, String numCell, String email, String nome, String cognome, String idToken, final RunnableResponse<Integer> response) {

        String url = mProtocol + "://recycling-api.example/api/segnalazioniOSM/addnovia";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("Token", idToken);
        // Same "+39" prefix rule as the other calls that carry a phone number.
        parameters.put("NumCell", "+39" + numCell);
        parameters.put("IDEnte", idEnte);
        // Objects.toString with "" as the default sends an empty string instead of null for a
        // missing comune. The same applies to via, email, nome and cognome below, but not to Token
        // or IDEnte.
        parameters.put("Comune", Objects.toString(comune, ""));
        parameters.put("Via", Objects.toString(via, ""));
        parameters.put("Tipologia", tipologia);
        parameters.put("Email", Objects.toString(email, ""));
        parameters.put("Nome", Objects.toString(nome, ""));
        parameters.put("Cognome", Objects.toString(cognome, ""));

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {

                    // The reply body is not read, so no number is extracted from it.
                    response.success(null);

                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }

            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });
    }

    /**
     * Adds a profile entry and returns the server's ProfileAddResult. The three booleans are
     * always sent, and street data is sent only when both parts are present.
     */
    public static void profileAdd(Context context, String idEnte, int idCliente, String cliente, int idvia, String via, String numerocivico, String mail, boolean check1, boolean check2, boolean check3, final RunnableResponse<ProfileAddResult> response) {
        String url = mProtocol + "://recycling-api.example/api/profile/add";
        Map<String, Object> parameters = new HashMap<>();
        parameters.put("IdEnte", idEnte);
        parameters.put("IdCliente", idCliente);
        parameters.put("Cliente", cliente);
        // TextUtils.isEmpty is true for null or zero length. A valid idvia with an empty street
        // name therefore sends neither IdVia nor Via; both are sent together or not at all.
        if (idvia != -1 && !TextUtils.isEmpty(via)) {
            parameters.put("IdVia", idvia);
            parameters.put("Via", via);
        }
        // An empty or null house number is left out rather than sent as an empty string, unlike
        // the Objects.toString handling in segnalazioneNoVia.
        if (!TextUtils.isEmpty(numerocivico))
            parameters.put("NumeroCivico", numerocivico);
        parameters.put("Check1", check1);
        parameters.put("Check2", check2);
        parameters.put("Check3", check3);
        // Mail is put unconditionally, so a null mail goes into the map as a null value.
        parameters.put("Mail", mail);

        Log.i(TAG, parameters.toString());

        NetworkInterface.doPOSTObjectRequest(context, url, null, parameters, new RunnableResponse<String>() {
            @Override
            public void success(String data) {
                super.success(data);

                try {
                    Log.i(TAG, data);
                    // ProfileAddResult is not generic, so the class alone is given to Gson. A JSON
                    // null body reaches success as null, since nothing dereferences the result
                    // here.
                    response.success(new Gson().fromJson(data, ProfileAddResult.class));
                } catch (Exception e) {

                    e.printStackTrace();

                    this.failure(-1, "Errore di comunicazione");
                }
            }

            @Override
            public void failure(int statusCode, String message) {
                super.failure(statusCode, message);

                response.failure(-1, "Errore di comunicazione");
            }

        });
    }
}
