/*
 * Callback that receives the RifiutoContenitore chosen when the selection changes.
 */
package it.datamove.obsatix;

import it.datamove.obsatix.realmobjects.RifiutoContenitore;

public interface RifiutoContenitoreSelectListener {
    void onRifiutoChange(RifiutoContenitore rifiutoContenitore);
}
