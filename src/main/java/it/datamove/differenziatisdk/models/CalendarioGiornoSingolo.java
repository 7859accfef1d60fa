package it.datamove.differenziatisdk.models;

/**
 * One collection in the calendar: its day, "yyyy-MM-dd'T'hh:mm:ss", and the service's name.
 */
public class CalendarioGiornoSingolo {

    public String Data;
    public String Servizio;

    @Override
    public String toString() {
        return "CalendarioGiornoSingolo{Data=" + Data + ", Servizio=" + Servizio + "}";
    }
}
