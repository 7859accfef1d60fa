/*
 * Models the JSON for one Soggetto record, with private nested types for TipoSoggetto and for a
 * structured Indirizzo holding a Comune with its Provincia and a Stato. Outside code reaches it
 * only through four getters: two return raw fields and two build display text. getNominativo picks
 * between the person's name and RagioneSociale, and getIndirizzo flattens the nested address into
 * two lines.
 */
package it.obsatix.areariservata.models;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SoggettiResponse implements Serializable {

    private class TipoSoggetto implements Serializable {

        @SerializedName("Id")
        private int id;

        @SerializedName("Descrizione")
        private String descrizione;
    }

    private class Indirizzo implements Serializable {

        @SerializedName("Id")
        private int id;

        @SerializedName("Indirizzo")
        private String indirizzo;

        @SerializedName("Civico")
        private String civico;

        @SerializedName("Cap")
        private String cap;

        /**
         * Comune is an object, not a string; its Cap is the one getIndirizzo prints, rather than
         * the Cap key of this address.
         */
        @SerializedName("Comune")
        private Comune comune;

        @SerializedName("Localita")
        private String localita;

        @SerializedName("Stato")
        private Stato stato;

        private class Stato implements Serializable {

            @SerializedName("Codice")
            private String codice;

            @SerializedName("Descrizione")
            private String descrizione;

            @SerializedName("Sigla")
            private String sigla;
        }

        private class Comune implements Serializable {

            @SerializedName("Id")
            private int id;

            @SerializedName("Descrizione")
            private String descrizione;

            @SerializedName("Codice")
            private String codice;

            @SerializedName("CodiceFiscale")
            private String codiceFiscale;

            @SerializedName("Cap")
            private String cap;

            @SerializedName("Provincia")
            private Provincia provincia;

            private class Provincia implements Serializable {

                @SerializedName("Id")
                private int id;

                @SerializedName("Descrizione")
                private String descrizione;

                @SerializedName("Sigla")
                private String sigla;
            }
        }
    }

    @SerializedName("Id")
    private int id;

    @SerializedName("Nome")
    private String nome;

    @SerializedName("Cognome")
    private String cognome;

    @SerializedName("RagioneSociale")
    private String ragioneSociale;

    @SerializedName("CodiceFiscale")
    private String codiceFiscale;

    @SerializedName("PartitaIva")
    private String partitaIva;

    @SerializedName("DataNascita")
    private String dataNascita;

    @SerializedName("Sesso")
    private String sesso;

    @SerializedName("Indirizzo")
    private Indirizzo indirizzo;

    @SerializedName("Tipo")
    private String tipo;

    @SerializedName("TipoSoggetto")
    private TipoSoggetto tipoSoggetto;

    @SerializedName("LiberoProfessionista")
    private boolean liberoProfessionista;

    public String getCodiceFiscale() {
        return codiceFiscale;
    }

    public String getPartitaIva() {
        return partitaIva;
    }

    /**
     * Returns nome and cognome joined by a space only when both are non-empty; otherwise it
     * returns RagioneSociale, which may be null. Example: nome 'A' and cognome 'B' give 'A B',
     * while nome 'A' with a missing cognome gives the RagioneSociale value.
     */
    public String getNominativo() {
        return !TextUtils.isEmpty(nome) && !TextUtils.isEmpty(cognome) ? nome + " " + cognome : ragioneSociale;
    }

    /**
     * Puts street, civico and cap on the first line, then the comune and stato descriptions on the
     * second. Example: 'V', '3', '00100', 'C', 'S' give 'V, 3 00100\nC S'. If Indirizzo, Comune or
     * Stato is null, the dereference throws and the catch returns an empty string; a null string
     * field is instead printed as 'null' by String.format.
     */
    public String getIndirizzo() {
        try {
            return String.format("%s, %s %s\n%s %s", indirizzo.indirizzo, indirizzo.civico, indirizzo.comune.cap, indirizzo.comune.descrizione, indirizzo.stato.descrizione);
        } catch (Exception e) {
            return "";
        }
    }
}
