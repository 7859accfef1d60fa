/*
 * Realm model pairing an IDCategoriaRifiuto with a Descrizione; Cliente links a list of these.
 * With no primary key, several rows may carry the same category ID.
 */
package it.datamove.obsatix.realmobjects;

import io.realm.RealmObject;

public class RifiutoContenitore extends RealmObject {

    private int IDCategoriaRifiuto;
    private String Descrizione;

    public RifiutoContenitore(){
    }

    public int getIDCategoriaRifiuto() {
        return IDCategoriaRifiuto;
    }

    public void setIDCategoriaRifiuto(int IDCategoriaRifiuto) {
        this.IDCategoriaRifiuto = IDCategoriaRifiuto;
    }

    public String getDescrizione() {
        return Descrizione;
    }

    public void setDescrizione(String descrizione) {
        Descrizione = descrizione;
    }

}
