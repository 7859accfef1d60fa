/*
 * Realm model with a description, an icon URL string and two separate lists of
 * RifiutoConferimento, RifiutiAmmessi and RifiutiNonAmmessi. It declares no @PrimaryKey, so Realm
 * can store several rows with the same IDModalitaConferimento and cannot update one in place by
 * that ID.
 */
package it.datamove.obsatix.realmobjects;

import io.realm.RealmList;
import io.realm.RealmObject;

public class Conferimento extends RealmObject {

    private int IDModalitaConferimento;
    private String Descrizione;
    private RealmList<RifiutoConferimento> RifiutiAmmessi;
    /**
     * Only the URL text is stored; nothing here fetches or checks it.
     */
    private String UrlIcona;
    private RealmList<RifiutoConferimento> RifiutiNonAmmessi;

    public Conferimento() {
    }

    public int getIDModalitaConferimento() {
        return IDModalitaConferimento;
    }

    public void setIDModalitaConferimento(int IDModalitaConferimento) {
        this.IDModalitaConferimento = IDModalitaConferimento;
    }

    public String getDescrizione() {
        return Descrizione;
    }

    public void setDescrizione(String descrizione) {
        Descrizione = descrizione;
    }

    /**
     * The two lists are independent, and nothing here stops one item from appearing in both.
     */
    public RealmList<RifiutoConferimento> getRifiutiAmmessi() {
        return RifiutiAmmessi;
    }

    public void setRifiutiAmmessi(RealmList<RifiutoConferimento> rifiutiAmmessi) {
        RifiutiAmmessi = rifiutiAmmessi;
    }

    public RealmList<RifiutoConferimento> getRifiutiNonAmmessi() {
        return RifiutiNonAmmessi;
    }

    public void setRifiutiNonAmmessi(RealmList<RifiutoConferimento> rifiutiNonAmmessi) {
        RifiutiNonAmmessi = rifiutiNonAmmessi;
    }

    public String getUrlIcona() {
        return UrlIcona;
    }

    public void setUrlIcona(String urlIcona) {
        UrlIcona = urlIcona;
    }
}
