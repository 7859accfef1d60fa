/*
 * Names the preferences file and key that hold the stored session JSON.
 */
package it.obsatix.areariservata;

class Consts {

    public static final String PREF_FILE_ANTHEA = "anthea";
    public static final String PREF_ANTHEA_SESSION = "tokenresponse";
    
}
