/*
 * Holds one record from the Data list of SvuotamentiDettaglioResponse, read by Gson from its JSON
 * keys. Id is a long rather than an int, and Data is a date string in whatever form the server
 * sends. When their keys are absent, Volume and Peso default to 0.0 and Annullato defaults to
 * false.
 */
package it.obsatix.areariservata.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Svuotamento implements Serializable {

    @SerializedName("Id")
    private long id;

    @SerializedName("Data")
    private String data;

    @SerializedName("Contenitore")
    private String contenitore;

    @SerializedName("Rifiuto")
    private String rifiuto;

    @SerializedName("Matricola")
    private String matricola;

    @SerializedName("Tag")
    private String tag;

    @SerializedName("Volume")
    private double volume;

    @SerializedName("Peso")
    private double peso;

    @SerializedName("Mezzo")
    private String mezzo;

    @SerializedName("Targa")
    private String targa;

    @SerializedName("Annullato")
    private boolean annullato;

    public long getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public String getContenitore() {
        return contenitore;
    }

    public String getRifiuto() {
        return rifiuto;
    }

    public String getMatricola() {
        return matricola;
    }

    public String getTag() {
        return tag;
    }

    public double getVolume() {
        return volume;
    }

    public double getPeso() {
        return peso;
    }

    public String getMezzo() {
        return mezzo;
    }

    public String getTarga() {
        return targa;
    }

    public boolean isAnnullato() {
        return annullato;
    }

    /**
     * String fields are wrapped in single quotes and numbers are not, so a null Data prints as
     * data='null' while a missing Peso prints as peso=0.0.
     */
    @Override
    public String toString() {
        return "Svuotamento{" +
                "id=" + id +
                ", data='" + data + '\'' +
                ", contenitore='" + contenitore + '\'' +
                ", rifiuto='" + rifiuto + '\'' +
                ", matricola='" + matricola + '\'' +
                ", tag='" + tag + '\'' +
                ", volume=" + volume +
                ", peso=" + peso +
                ", mezzo='" + mezzo + '\'' +
                ", targa='" + targa + '\'' +
                ", annullato=" + annullato +
                '}';
    }
}
