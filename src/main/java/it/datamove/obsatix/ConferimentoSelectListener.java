/*
 * Callback implemented by a host to receive the chosen Conferimento.
 */
package it.datamove.obsatix;

import it.datamove.obsatix.realmobjects.Conferimento;

public interface ConferimentoSelectListener {
    void onConferimentoChange(Conferimento conferimento);
}
