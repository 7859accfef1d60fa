/*
 * Models one element of a FattureResponse list, parsed by Gson from the keys given in
 * @SerializedName. Amounts are doubles, and dates are strings left in the server's format.
 * DettaglioDocumento holds the lines of the document, each with its own DataScadenza, Incassato
 * and Residuo.
 */
package it.obsatix.areariservata.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Fattura implements Serializable {

    /**
     * Each line carries its own Incassato and Residuo, separate from the document-level fields of
     * the same names.
     */
    public class DettaglioDocumento implements Serializable {

        @SerializedName("DataScadenza")
        private String dataScadenza;

        @SerializedName("NumeroRata")
        private int numeroRata;

        @SerializedName("Residuo")
        private double residuo;

        @SerializedName("Incassato")
        private double incassato;

        public double getResiduo() {
            return residuo;
        }

        public double getIncassato() {
            return incassato;
        }

        public String getDataScadenza() {
            return dataScadenza;
        }
    }

    @SerializedName("IdUtente")
    private int idUtente;

    @SerializedName("IdDocumento")
    private int idDocumento;

    @SerializedName("NumeroDocumento")
    private String numeroDocumento;

    @SerializedName("DataDocumento")
    private String dataDocumento;

    @SerializedName("TipoDocumento")
    private String tipoDocumento;

    /**
     * TotaleImportoDocumento, Incassato and Residuo are doubles, so a value such as 0.1 is held
     * only approximately.
     */
    @SerializedName("TotaleImportoDocumento")
    private double totaleImportoDocumento;

    @SerializedName("Incassato")
    private double incassato;

    @SerializedName("Residuo")
    private double residuo;

    @SerializedName("NumSolleciti")
    private int numSolleciti;

    @SerializedName("DataSollecito")
    private String dataSollecito;

    @SerializedName("Sportello")
    private String sportello;

    @SerializedName("Anno")
    private int anno;

    /**
     * Scadenza is a double here, unlike the string DataScadenza of each line.
     */
    @SerializedName("Scadenza")
    private double scadenza;

    @SerializedName("DettaglioDocumento")
    private ArrayList<DettaglioDocumento> dettaglioDocumento;

    /**
     * FileDocumento is an int, not file content; it stays 0 when absent.
     */
    @SerializedName("FileDocumento")
    private int fileDocumento;

    public int getIdDocumento() {
        return idDocumento;
    }

    public String getNumeroDocumento() {
        return numeroDocumento;
    }

    public String getDataDocumento() {
        return dataDocumento;
    }

    public double getTotaleImportoDocumento() {
        return totaleImportoDocumento;
    }

    public double getIncassato() {
        return incassato;
    }

    public double getResiduo() {
        return residuo;
    }

    public ArrayList<DettaglioDocumento> getDettaglioDocumento() {
        return dettaglioDocumento;
    }

    public int getFileDocumento() {
        return fileDocumento;
    }
}
