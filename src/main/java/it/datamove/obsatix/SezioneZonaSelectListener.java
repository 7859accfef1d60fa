/*
 * Callback that receives the SezioneZona chosen when the selection changes.
 */
package it.datamove.obsatix;

public interface SezioneZonaSelectListener {
    void onSezioneZonaChange(SezioneZona zona);
}
