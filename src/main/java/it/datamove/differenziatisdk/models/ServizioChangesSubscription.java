package it.datamove.differenziatisdk.models;

/**
 * Notice of changes to a collection service.
 */
public class ServizioChangesSubscription extends ServizioSubscription {

    public String Cliente;
    public String Via;
    public String Servizio;
}
