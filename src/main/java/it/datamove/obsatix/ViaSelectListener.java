package it.datamove.obsatix;

import it.datamove.obsatix.realmobjects.Via;

/**
 * interfaccia per notificare la selezione di una nuova via
 */
public interface ViaSelectListener {
    /**
     * Called with the via that has just been selected, once per change.
     */
    void onViaChange(Via via);
}
