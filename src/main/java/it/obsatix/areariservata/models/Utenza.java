/*
 * Models one element of RicercaUtenzeResponse, bound by Gson from the keys in @SerializedName.
 * Only some fields have getters; the rest are parsed but cannot be read from outside. When a key
 * is missing, numbers default to 0, booleans to false and strings to null, and dates stay strings
 * as sent.
 */
package it.obsatix.areariservata.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Utenza implements Serializable {

    /**
     * UtenzaId and UtenteId are separate keys, and getUtenzaId exposes only the first.
     */
    @SerializedName("UtenzaId")
    private int utenzaId;

    @SerializedName("UtenteId")
    private int utenteId;

    @SerializedName("Residente")
    private boolean residente;

    @SerializedName("CFPIVA")
    private String cfpiva;

    @SerializedName("Utente")
    private String utente;

    @SerializedName("UtenzaTipo")
    private String utenzaTipo;

    @SerializedName("UtenzaCodice")
    private String utenzaCodice;

    @SerializedName("UtenzaIndirizzo")
    private String utenzaIndirizzo;

    @SerializedName("ComuneCodiceCatastale")
    private String comuneCodiceCatastale;

    /**
     * UtenzaStato is a string and UtenzaIdStato an int; only the string has a getter.
     */
    @SerializedName("UtenzaStato")
    private String utenzaStato;

    @SerializedName("UtenzaIdStato")
    private int utenzaIdStato;

    @SerializedName("UtenzaCategoriaId")
    private int utenzaCategoriaId;

    @SerializedName("UtenzaCategoriaCodice")
    private String utenzaCategoriaCodice;

    @SerializedName("UtenzaCategoriaDescrizione")
    private String utenzaCategoriaDescrizione;

    /**
     * UtenzaSuperficie is an int, so a JSON value with a fractional part makes Gson fail rather
     * than round.
     */
    @SerializedName("UtenzaSuperficie")
    private int utenzaSuperficie;

    @SerializedName("NumeroComponenti")
    private int numeroComponenti;

    @SerializedName("GiorniOccupazione")
    private int giorniOccupazione;

    @SerializedName("IdDistretto")
    private int idDistretto;

    @SerializedName("DataInizioRapporto")
    private String dataInizioRapporto;

    @SerializedName("DataFineRapporto")
    private String dataFineRapporto;

    @SerializedName("Sportello")
    private String sportello;

    @SerializedName("StatoFatture")
    private int statoFatture;

    public String getUtenzaIndirizzo() {
        return utenzaIndirizzo;
    }

    public String getUtenzaTipo() {
        return utenzaTipo;
    }

    public String getUtenzaStato() {
        return utenzaStato;
    }

    public String getUtenzaCategoriaDescrizione() {
        return utenzaCategoriaDescrizione;
    }

    public int getUtenzaSuperficie() {
        return utenzaSuperficie;
    }

    public int getNumeroComponenti() {
        return numeroComponenti;
    }

    /**
     * Returns false both when Residente is false and when the key is missing.
     */
    public boolean isResidente() {
        return residente;
    }

    public int getGiorniOccupazione() {
        return giorniOccupazione;
    }

    public int getUtenzaId() {
        return utenzaId;
    }
}
