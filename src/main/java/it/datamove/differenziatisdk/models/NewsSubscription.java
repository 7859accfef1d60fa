package it.datamove.differenziatisdk.models;

/**
 * One of this device's news subscriptions: its id (for unsubscribe) and the names of its comune
 * and category.
 */
public class NewsSubscription {

    public String Id;
    public String Cliente;
    public String Categoria;
}
