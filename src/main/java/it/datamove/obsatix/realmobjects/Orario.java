/*
 * Realm model for a named period, with DataInizio and DataFine as unparsed strings and a list of
 * DettaglioOrarioArea entries; Area holds these through its Orari list. No primary key is
 * declared, so identical periods can be stored more than once.
 */
package it.datamove.obsatix.realmobjects;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.RealmClass;

@RealmClass
public class Orario extends RealmObject {


    private String Descrizione;
    private String DataInizio;
    private String DataFine;
    private RealmList<DettaglioOrarioArea> DettagliOrarioArea;

    public Orario(){
    }

    public String getDescrizione() {
        return Descrizione;
    }

    public void setDescrizione(String descrizione) {
        Descrizione = descrizione;
    }

    public String getDataInizio() {
        return DataInizio;
    }

    public void setDataInizio(String dataInizio) {
        DataInizio = dataInizio;
    }

    public String getDataFine() {
        return DataFine;
    }

    public void setDataFine(String dataFine) {
        DataFine = dataFine;
    }

    public RealmList<DettaglioOrarioArea> getDettagliOrarioArea() {
        return DettagliOrarioArea;
    }

    /**
     * Replaces the whole list reference rather than adding to it.
     */
    public void setDettagliOrarioArea(RealmList<DettaglioOrarioArea> dettaglioOrarioArea) {
        DettagliOrarioArea = dettaglioOrarioArea;
    }
}
