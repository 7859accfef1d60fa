/*
 * Callback that receives a clicked item's view and its position.
 */
package it.obsatix.areariservata;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
