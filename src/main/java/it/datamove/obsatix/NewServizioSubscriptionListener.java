/*
 * Callback with three change requests: the service for a client and street, the street, or the
 * client.
 */
package it.datamove.obsatix;

import it.datamove.obsatix.realmobjects.Via;

public interface NewServizioSubscriptionListener {
    void changeServizio(int idCliente, Via via);
    void changeVia(int idCliente);
    void changeCliente();

}
