/*
 * Realm model holding a Giorno label and four time strings: an opening and a closing time for the
 * morning, and the same for the afternoon. The times are kept as text exactly as set. Nothing here
 * parses them, checks their format or checks that opening comes before closing, and any of them
 * may be null.
 */
package it.datamove.obsatix.realmobjects;

import io.realm.RealmObject;

public class DettaglioOrarioArea extends RealmObject {

    private String Giorno;
    private String OraAperturaMattino;
    private String OraChiusuraMattino;
    private String OraAperturaPomeriggio;
    private String OraChiusuraPomeriggio;

    /**
     * Public no-argument constructor needed by Realm.
     */
    public DettaglioOrarioArea(){
    }

    public String getGiorno() {
        return Giorno;
    }

    public void setGiorno(String giorno) {
        Giorno = giorno;
    }

    public String getOraAperturaMattino() {
        return OraAperturaMattino;
    }

    public void setOraAperturaMattino(String oraAperturaMattino) {
        OraAperturaMattino = oraAperturaMattino;
    }

    public String getOraChiusuraMattino() {
        return OraChiusuraMattino;
    }

    public void setOraChiusuraMattino(String oraChiusuraMattino) {
        OraChiusuraMattino = oraChiusuraMattino;
    }

    public String getOraAperturaPomeriggio() {
        return OraAperturaPomeriggio;
    }

    public void setOraAperturaPomeriggio(String oraAperturaPomeriggio) {
        OraAperturaPomeriggio = oraAperturaPomeriggio;
    }

    public String getOraChiusuraPomeriggio() {
        return OraChiusuraPomeriggio;
    }

    public void setOraChiusuraPomeriggio(String oraChiusuraPomeriggio) {
        OraChiusuraPomeriggio = oraChiusuraPomeriggio;
    }
}
