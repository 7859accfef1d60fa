/*
 * Callback that receives a Date when a day change is reported to the listener.
 */
package it.datamove.obsatix;

import java.util.Date;

public interface GiornoSelectListener {
    void onGiornoChange(Date giorno);
}
