/*
 * Central constants shared across the app: preference file and key names, profile field keys,
 * Bundle argument keys passed between fragments, cache names, notification payload keys and debug
 * switches. Keeping each key in one place means the code that writes a preference or Bundle entry
 * and the code that reads it always use the same string, so changing a value here changes both
 * sides at once.
 */
package it.datamove.obsatix;

public class AppConsts {

    public static final String PREF_FILE_ANTHEA = "anthea";

    public static final String PREF_ANTHEA_SESSION = "tokenresponse";

    /**
     * Keys under which profile fields are stored; changing a value means data already saved under
     * the old key is no longer found.
     */
    public static final String PROFILE_SENT = "profilesent";
    public static final String PROFILE_INTERNAL_VERSION_SENT = "versionsent";
    public static final String PROFILE_NAME = "name";
    public static final String PROFILE_SURNAME = "surname";
    public static final String PROFILE_EMAIL = "email";
    public static final String PROFILE_TOKEN = "token";
    public static final String PROFILE_CLIENTE = "idcliente";
    public static final String PROFILE_VIA = "idvia";
    public static final String PROFILE_VIA_DESCRIZIONE = "viadesc";
    public static final String PROFILE_PHONE = "phone";
    public static final String PROFILE_VERSION = "version";
    public static final String PROFILE_VALIDATED = "validated";

    public static final String PREF_LASTNEWS = "lastnews";

    public static final String IDENTE = "156";
    public static final int ID_TIPOLOGIA_AREARACCOLTA_AREA = 2;

    /**
     * Type codes held as strings, so they must be compared with equals rather than ==.
     */
    public static final String TIPO_NEWS = "1";
    public static final String TIPO_ESECUZIONE = "2";
    public static final String TIPO_VARIAZIONE = "3";

    /**
     * Threshold used by DataManager.readAree: an area is kept only if one of its containers is at
     * a distance strictly below this value from the given location.
     */
    public static final float DISTANCE_NEARLY = 1000f;

    public static final String CHANNELID = "RaccoltaApp";

    public static final String BODY_KEY = "Body";
    public static final String TITLE_KEY = "Title";
    public static final String TIPO_KEY = "Tipo";

    public static final String NA = "-";

    public static final CharSequence NOTIFICATION_TITLE = "RaccoltaApp";
    public static final String NOTIFICATION_DESCRIPTION = "RaccoltaApp";

    public static final String CACHE_NAME_CONFERIMENTI = "conferimenti";
    public static final String CACHE_NAME_CLIENTI = "clienti";
    public static final String CACHE_NAME_AREE = "aree";
    public static final String CACHE_NAME_RIFIUTI_CONTENITORI = "rifiuti_contenitori";
    public static final String CACHE_NAME_RIFIUTI_AREE = "rifiuti_aree";

    /**
     * Keys for fragment argument Bundles; FragmentAree writes and reads ARG_IDCLIENTE,
     * ARG_IDCATEGORIARIFIUTO, ARG_IDTIPOLOGIAAREA, ARG_IDTIPOLOGIAAREA_FILTER, ARG_POSITION and
     * ARG_COLOR with these exact values, so two arguments in the same Bundle must never share a
     * value.
     */
    public static final String ARG_IDCATEGORIARIFIUTO = "IDCR";
    public static final String ARG_DESCRIZIONEVIA = "DESCRIZIONE_VIA";
    public static final String ARG_IDTIPOLOGIAAREA = "IDTIPOAREA";
    public static final String ARG_IDTIPOLOGIAAREA_FILTER = "IDTIPOAREAF";
    public static final String ARG_IDMODALITACONFERIMENTO = "IDMODCONF";
    public static final String ARG_DESCMODALITACONFERIMENTO = "DESCMODCONF";
    public static final String ARG_IDAREA = "IDAREA";
    public static final String ARG_IDVIA = "IDVIA";
    public static final String ARG_COLOR = "COLOR";
    public static final String ARG_POSITION = "POSITION";
    public static final String ARG_CONFERIMENTO_MODE = "CONFMODE";

    public static final String ARG_NEWS = "NEWS";
    public static final String ARG_NOTIFICATION = "NOTIFICATION";

    public static final String ARG_SEGNALAZIONE_TIPO = "SEGNALAZIONE_TIPO";
    public static final String ARG_IDCLIENTE = "IDC";
    public static final String ARG_UPDATECHECKED = "UC";

    public static final String ARG_GIORNO = "giorno";
    public static final String ARG_GIORNO_START = "giorno_start";
    public static final String ARG_NUM_GIORNI = "giorni";

    /**
     * Master switch: each DEBUG_* flag below is DEBUG ORed with its own literal, so setting DEBUG
     * to true turns them all on, while changing a single literal turns on only that one area.
     */
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_LISTACOMUNI = DEBUG || false;
    public static final boolean DEBUG_LISTACONFERIMENTI = DEBUG || false;
    public static final boolean DEBUG_LISTARIFIUTI = DEBUG || false;
    public static final boolean DEBUG_VERIFY = DEBUG || false;
    public static final boolean DEBUG_VIA = DEBUG || false;
    public static final boolean DEBUG_AREA = DEBUG || false;
    public static final boolean DEBUG_GPS = DEBUG || false;
    public static final boolean DEBUG_DO_NOT_UPDATE  = DEBUG || false;

}
