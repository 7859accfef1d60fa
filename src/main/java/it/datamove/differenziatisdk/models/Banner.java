package it.datamove.differenziatisdk.models;

import java.util.List;

/**
 * Banner of the home screen: its images, shown in turn, and the site its tap opens.
 */
public class Banner {

    public List<Immagine> Immagini;
    public String LinkSito;

    @Override
    public String toString() {
        return "Banner{Immagini=" + Immagini + ", LinkSito=" + LinkSito + "}";
    }

    public static class Immagine {

        public String Url;

        @Override
        public String toString() {
            return "Immagine{Url=" + Url + "}";
        }
    }
}
