/*
 * Same callbacks as NewServizioSubscriptionListener plus a category change, four methods in all.
 */
package it.datamove.obsatix;

import it.datamove.obsatix.realmobjects.Via;

public interface NewSubscriptionListener {
    void changeCategoria();
    void changeServizio(int idCliente, Via via);
    void changeVia(int idCliente);
    void changeCliente();

}
