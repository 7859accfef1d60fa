package it.datamove.differenziatisdk.models;

/**
 * Progress of one report sent from this phone number (getAvanzamenti). Data is the server's
 * timestamp text, "yyyy-MM-dd'T'hh:mm:ss"; Stato is 0 to 3.
 */
public class Avanzamento {

    private String Descrizione;
    private String TicketNumber;
    private int Stato;
    private String StatoDescription;
    private String Data;

    public Avanzamento() {
    }

    public String getDescrizione() {
        return Descrizione;
    }

    public String getTicketNumber() {
        return TicketNumber;
    }

    public int getStato() {
        return Stato;
    }

    public String getStatoDescription() {
        return StatoDescription;
    }

    public String getData() {
        return Data;
    }
}
