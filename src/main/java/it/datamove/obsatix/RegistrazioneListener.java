/*
 * Callback for changing the street or the client for a client id, and for saving.
 */
package it.datamove.obsatix;

public interface RegistrazioneListener {
    void changeVia(int idCliente);
    void changeCliente();
    void save();
}
