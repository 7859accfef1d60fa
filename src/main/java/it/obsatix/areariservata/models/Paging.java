/*
 * Holds the page metadata sent with a paged list such as SvuotamentiDettaglioResponse: page size,
 * totals, first and last element, and page numbers. Every field is an int that Gson leaves at 0
 * when its key is missing, and nothing here checks that the values agree with each other.
 */
package it.obsatix.areariservata.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Paging implements Serializable {

    @SerializedName("ElementiPerPagina")
    private int elementiPerPagina;

    @SerializedName("ElementiTotali")
    private int elementiTotali;

    @SerializedName("PrimoElemento")
    private int primoElemento;

    @SerializedName("UltimoElemento")
    private int ultimoElemento;

    @SerializedName("NumeroPagina")
    private int numeroPagina;

    @SerializedName("PagineTotali")
    private int pagineTotali;

    public int getElementiPerPagina() {
        return elementiPerPagina;
    }

    public int getElementiTotali() {
        return elementiTotali;
    }

    public int getPrimoElemento() {
        return primoElemento;
    }

    public int getUltimoElemento() {
        return ultimoElemento;
    }

    public int getNumeroPagina() {
        return numeroPagina;
    }

    public int getPagineTotali() {
        return pagineTotali;
    }

    /**
     * Prints every field by name, so SvuotamentiDettaglioResponse.toString can nest this text in
     * its own.
     */
    @Override
    public String toString() {
        return "Paging{" +
                "elementiPerPagina=" + elementiPerPagina +
                ", elementiTotali=" + elementiTotali +
                ", primoElemento=" + primoElemento +
                ", ultimoElemento=" + ultimoElemento +
                ", numeroPagina=" + numeroPagina +
                ", pagineTotali=" + pagineTotali +
                '}';
    }
}
