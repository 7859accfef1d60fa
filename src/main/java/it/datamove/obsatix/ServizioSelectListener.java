/*
 * Callback that receives the Servizio chosen when the selection changes.
 */
package it.datamove.obsatix;

import it.datamove.differenziatisdk.models.Servizio;

public interface ServizioSelectListener {
    void onServizioChange(Servizio servizio);
}
