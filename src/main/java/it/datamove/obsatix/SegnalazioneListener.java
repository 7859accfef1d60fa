/*
 * Callback for changing the street, day or client, and for picking the service for a given client,
 * street and date.
 */
package it.datamove.obsatix;

import it.datamove.obsatix.realmobjects.Via;

import java.util.Date;

public interface SegnalazioneListener {
    void changeVia(int idCliente);
    void changeGiorno();

    void changeServizio(int idCliente, Via via, Date giorno);
    void changeCliente();
}
