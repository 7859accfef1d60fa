/*
 * Callback with a single no-argument notice that the service calendar was dismissed.
 */
package it.datamove.obsatix;

public interface ServizioCalendarioDismissListener {
    void onServizioCalendarioDismiss();
}
