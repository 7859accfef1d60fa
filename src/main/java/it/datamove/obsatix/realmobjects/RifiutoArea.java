package it.datamove.obsatix.realmobjects;

import io.realm.RealmObject;

/**
 * Waste category of the collection areas, listed by its description.
 */
public class RifiutoArea extends RealmObject {

    private String Descrizione;

    public RifiutoArea() {
    }

    public String getDescrizione() {
        return Descrizione;
    }
}
