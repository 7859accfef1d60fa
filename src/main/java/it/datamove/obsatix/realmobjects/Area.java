/*
 * Realm model for one record keyed by IDAreaRaccolta, holding text fields plus linked lists of
 * Orario and Contenitore objects. Reads and writes go through plain getters and setters. When the
 * object is managed by Realm these proxy to the database, so the setters then need an open write
 * transaction.
 */
package it.datamove.obsatix.realmobjects;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class Area extends RealmObject {

    /**
     * Realm keeps primary keys unique. copyToRealm on a second Area with the same IDAreaRaccolta
     * throws, while copyToRealmOrUpdate replaces the stored one.
     */
    @PrimaryKey
    private int IDAreaRaccolta;
    private int IDCliente;
    private int IDTipologia;
    private String Descrizione;
    private String Via;
    private String Cap;
    /**
     * Links to Orario rows; on a managed Area this is a live list backed by the database.
     */
    private RealmList<Orario> Orari;
    private String Telefono;
    private RealmList<Contenitore> Contenitori;
    private String Note;

    /**
     * Realm needs a public no-argument constructor to create instances and proxies.
     */
    public Area() {
    }

    public int getIDAreaRaccolta() {
        return IDAreaRaccolta;
    }

    public void setIDAreaRaccolta(int IDAreaRaccolta) {
        this.IDAreaRaccolta = IDAreaRaccolta;
    }

    public int getIDCliente() {
        return IDCliente;
    }

    public void setIDCliente(int IDCliente) {
        this.IDCliente = IDCliente;
    }

    public int getIDTipologia() {
        return IDTipologia;
    }

    public void setIDTipologia(int IDTipologia) {
        this.IDTipologia = IDTipologia;
    }

    public String getDescrizione() {
        return Descrizione;
    }

    public void setDescrizione(String descrizione) {
        this.Descrizione = descrizione;
    }

    public String getVia() {
        return Via;
    }

    public void setVia(String via) {
        Via = via;
    }

    public String getCap() {
        return Cap;
    }

    public void setCap(String cap) {
        Cap = cap;
    }

    public RealmList<Orario> getOrari() {
        return Orari;
    }

    public void setOrari(RealmList<Orario> orari) {
        Orari = orari;
    }

    public String getTelefono() {
        return Telefono;
    }

    public void setTelefono(String telefono) {
        Telefono = telefono;
    }

    public RealmList<Contenitore> getContenitori() {
        return Contenitori;
    }

    public void setContenitori(RealmList<Contenitore> contenitori) {
        Contenitori = contenitori;
    }

    public String getNote() {
        return Note;
    }

    public void setNote(String note) {
        Note = note;
    }



}
