/*
 * Callback that receives the RifiutoArea chosen when the selection changes.
 */
package it.datamove.obsatix;

import it.datamove.obsatix.realmobjects.RifiutoArea;

public interface RifiutoAreaSelectListener {
    void onRifiutoChange(RifiutoArea rifiutoArea);
}
