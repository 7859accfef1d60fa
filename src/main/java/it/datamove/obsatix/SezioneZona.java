/*
 * Plain holder that pairs a title and an int icon with one of the four section kinds defined by
 * the nested enum.
 */
package it.datamove.obsatix;

public class SezioneZona {

    public String title;
    public int icon;
    public SezioneZonaType type;
    public SezioneZona(String title, int icon, SezioneZonaType type) {
        this.title = title;
        this.icon = icon;
        this.type = type;
    }

    public enum SezioneZonaType {
        contenitori,
        segnalazioni,
        calendario,
        isole;
    }
}
