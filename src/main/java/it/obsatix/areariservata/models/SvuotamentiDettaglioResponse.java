/*
 * Pairs one page of Svuotamento records from the Data key with the Paging metadata from the Paging
 * key; toString prints both through their own toString methods.
 */
package it.obsatix.areariservata.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SvuotamentiDettaglioResponse implements Serializable {

    @SerializedName("Paging")
    private Paging paging;

    @SerializedName("Data")
    private ArrayList<Svuotamento> data;

    public ArrayList<Svuotamento> getData() {
        return data;
    }

    public Paging getPaging() {
        return paging;
    }

    @Override
    public String toString() {
        return "SvuotamentiDettaglioResponse{" +
                "data=" + data +
                ", paging=" + paging +
                '}';
    }
}
