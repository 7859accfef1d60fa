package it.datamove.obsatix.realmobjects;

import io.realm.RealmObject;

/**
 * Waste item of a Conferimento, in its admitted or its not admitted list: its name, its icon and
 * a note on how to deliver it.
 */
public class RifiutoConferimento extends RealmObject {

    private String Descrizione;
    private String UrlIcona;
    private String Note;

    public RifiutoConferimento() {
    }

    public String getDescrizione() {
        return Descrizione;
    }

    public String getUrlIcona() {
        return UrlIcona;
    }

    public String getNote() {
        return Note;
    }
}
