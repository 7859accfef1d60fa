package it.datamove.obsatix;

import it.datamove.obsatix.realmobjects.Via;

import java.util.Date;

/**
 * Callbacks for street, day, service and client changes.
 */
public interface SegnalazioneListener {
    void changeVia(int idVia);
    void changeGiorno();

    void changeServizio(int idServizio, Via via, Date giorno);
    void changeCliente();
}
