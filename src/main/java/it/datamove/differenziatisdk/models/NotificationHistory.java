package it.datamove.differenziatisdk.models;

/**
 * A push notification this device received: Tipo 1 news, 2 and 3 services.
 */
public class NotificationHistory {

    public int Tipo;
    public String Data;
    public String Testo;
}
