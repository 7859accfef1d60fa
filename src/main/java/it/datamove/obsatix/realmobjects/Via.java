package it.datamove.obsatix.realmobjects;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.RealmClass;

/**
 * Street of a Cliente. Descrizione lists the street's zones, where "*" stands for the part with
 * no zone; an empty list means the street is not split. Zona and Duplicate are kept out of the
 * stored schema: DataManager sets them on detached copies, one copy per zone.
 */
@RealmClass
public class Via extends RealmObject {

    private int IDVia;
    private String Nome;
    private String NomeCompleto;
    private boolean InServizio;
    private RealmList<String> Descrizione;

    @Ignore
    private String Zona;
    @Ignore
    private boolean Duplicate;

    public Via() {
    }

    public int getIDVia() {
        return IDVia;
    }

    public String getNome() {
        return Nome;
    }

    /**
     * Street and comune, e.g. "Via Roma, Borgo Verde".
     */
    public String getNomeCompleto() {
        return NomeCompleto;
    }

    public boolean getInServizio() {
        return InServizio;
    }

    public RealmList<String> getDescrizione() {
        return Descrizione;
    }

    /**
     * The zone this copy stands for; null for the part with no zone or for a street not split.
     */
    public String getZona() {
        return Zona;
    }

    public void setZona(String zona) {
        Zona = zona;
    }

    /**
     * True for a copy made for one zone of the street.
     */
    public boolean isDuplicate() {
        return Duplicate;
    }

    public void setDuplicate(boolean duplicate) {
        Duplicate = duplicate;
    }
}
