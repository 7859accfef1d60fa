/*
 * Realm model for one record with an ID, a description, a category ID and name, a Posizione text,
 * and nullable Longitudine and Latitudine coordinates. The coordinate getters turn a missing value
 * into zero, while the setters still store null.
 */
package it.datamove.obsatix.realmobjects;

import io.realm.RealmObject;

public class Contenitore extends RealmObject {

    private int IDContenitore;
    private String Descrizione;
    private int IDCategoriaRifiuto;
    private String CategoriaRifiuto;
    private String Posizione;
    private Double Longitudine;
    private Double Latitudine;

    public Contenitore() {
    }

    public int getIDContenitore() {
        return IDContenitore;
    }

    public void setIDContenitore(int IDContenitore) {
        this.IDContenitore = IDContenitore;
    }

    public String getDescrizione() {
        return Descrizione;
    }

    public void setDescrizione(String descrizione) {
        Descrizione = descrizione;
    }

    public int getIDCategoriaRifiuto() {
        return IDCategoriaRifiuto;
    }

    public void setIDCategoriaRifiuto(int IDCategoriaRifiuto) {
        this.IDCategoriaRifiuto = IDCategoriaRifiuto;
    }

    public String getCategoriaRifiuto() {
        return CategoriaRifiuto;
    }

    public void setCategoriaRifiuto(String categoriaRifiuto) {
        CategoriaRifiuto = categoriaRifiuto;
    }

    public String getPosizione() {
        return Posizione;
    }

    public void setPosizione(String posizione) {
        Posizione = posizione;
    }

    public Double getLongitudine() {
        // The null check runs before unboxing, so a missing value gives 0.0 instead of a
        // NullPointerException. A stored null and a real 0.0 both come back as 0.0, so callers
        // cannot tell them apart.
        return Longitudine == null ? 0 : Longitudine;
    }

    public void setLongitudine(Double longitudine) {
        Longitudine = longitudine;
    }

    public Double getLatitudine() {
        // Same null-to-0.0 rule as getLongitudine.
        return Latitudine == null ? 0 : Latitudine;
    }

    public void setLatitudine(Double latitudine) {
        Latitudine = latitudine;
    }
}
