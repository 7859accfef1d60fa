package it.datamove.differenziatisdk.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One news item. Serializable so it can travel as an intent extra with its images and
 * attachments. Clienti holds the IDCliente of each comune the news is for; an empty or missing
 * list means every comune.
 */
public class News implements Serializable {

    public String Data;
    public String Titolo;
    public String Testo;
    /**
     * HTML text; when empty, Testo is shown instead.
     */
    public String TestoFormattato;
    public List<Immagine> Immagini;
    /**
     * Never null, also when the answer has no Allegati.
     */
    public List<Allegato> Allegati = new ArrayList<>();
    public List<Integer> Clienti;

    /**
     * True when the news names the comune idCliente among its Clienti.
     */
    public boolean contains(int idCliente) {
        return Clienti != null && Clienti.contains(idCliente);
    }

    public static class Immagine implements Serializable {

        public String Url;
    }

    public static class Allegato implements Serializable {

        public String Url;
    }
}
