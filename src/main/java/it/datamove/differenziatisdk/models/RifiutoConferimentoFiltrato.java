package it.datamove.differenziatisdk.models;

/**
 * One accepted waste item together with the conferimento (delivery mode) it belongs to, as the
 * "Dove lo butto" search lists it. Sorted by the item's description, ignoring case.
 */
public class RifiutoConferimentoFiltrato implements Comparable<RifiutoConferimentoFiltrato> {

    private final String descrizioneRifiuto;
    private final String descrizioneConferimento;
    private final int idModalitaConferimento;
    private final String urlIcona;
    private final String urlIconaRifiuto;
    private final String note;

    /**
     * urlIcona is the conferimento's icon, urlIconaRifiuto the item's.
     */
    public RifiutoConferimentoFiltrato(String descrizioneRifiuto, String descrizioneConferimento, int idModalitaConferimento,
                                       String urlIcona, String urlIconaRifiuto, String note) {
        this.descrizioneRifiuto = descrizioneRifiuto;
        this.descrizioneConferimento = descrizioneConferimento;
        this.idModalitaConferimento = idModalitaConferimento;
        this.urlIcona = urlIcona;
        this.urlIconaRifiuto = urlIconaRifiuto;
        this.note = note;
    }

    public String getDescrizioneRifiuto() {
        return descrizioneRifiuto;
    }

    public String getDescrizioneConferimento() {
        return descrizioneConferimento;
    }

    public String getUrlIcona() {
        return urlIcona;
    }

    public String getUrlIconaRifiuto() {
        return urlIconaRifiuto;
    }

    public String getNote() {
        return note;
    }

    @Override
    public int compareTo(RifiutoConferimentoFiltrato other) {
        return descrizioneRifiuto.compareToIgnoreCase(other.descrizioneRifiuto);
    }
}
