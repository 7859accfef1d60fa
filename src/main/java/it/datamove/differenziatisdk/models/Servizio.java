package it.datamove.differenziatisdk.models;

/**
 * A collection service (ServiziLookUp): its id and name.
 */
public class Servizio {

    public int IDServizio;
    public String Descrizione;
}
