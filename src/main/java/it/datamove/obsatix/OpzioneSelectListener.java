/*
 * Callback that receives an int option value when the option changes.
 */
package it.datamove.obsatix;

public interface OpzioneSelectListener {
    void onOpzioneChange(int opzione);
}
