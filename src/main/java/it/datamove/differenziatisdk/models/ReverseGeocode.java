package it.datamove.differenziatisdk.models;

import android.text.TextUtils;

/**
 * The comune (City) and street (Street) found at a position.
 */
public class ReverseGeocode {

    public String City;
    public String Street;

    /**
     * True when nothing was found: neither a comune nor a street.
     */
    public boolean empty() {
        return TextUtils.isEmpty(City) && TextUtils.isEmpty(Street);
    }

    @Override
    public String toString() {
        return "ReverseGeocode{City=" + City + ", Street=" + Street + "}";
    }
}
