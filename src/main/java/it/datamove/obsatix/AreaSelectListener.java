/*
 * Callback the host activity implements; FragmentAree casts to it when an area is chosen.
 */
package it.datamove.obsatix;

import it.datamove.obsatix.realmobjects.Area;

public interface AreaSelectListener {
    void onAreaChange(Area area);
}
