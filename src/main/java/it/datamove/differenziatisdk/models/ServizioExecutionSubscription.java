package it.datamove.differenziatisdk.models;

/**
 * Reminder before a collection is carried out. Reminder 1 means 12:30, 2 means 18:30, any other
 * value a number of hours ahead.
 */
public class ServizioExecutionSubscription extends ServizioSubscription {

    public String Cliente;
    public String Via;
    public String Servizio;
    public int Reminder;
}
