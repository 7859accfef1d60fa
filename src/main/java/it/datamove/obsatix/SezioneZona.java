package it.datamove.obsatix;

/**
 * A section entry: title, icon resource id and section kind.
 */
public class SezioneZona {

    public String title;
    public int icon;
    public SezioneZonaType type;
    public SezioneZona(String t, int i, SezioneZonaType type) {
        title = t;
        icon = i;
        this.type = type;
    }

    /**
     * Renaming a constant changes its name() string.
     */
    public enum SezioneZonaType {
        contenitori,
        segnalazioni,
        calendario,
        isole;
    }
}
