/*
 * Callback that receives the clicked view and its position on an item click.
 */
package it.datamove.obsatix;

import android.view.View;

public interface ItemClickListener {
    void onItemClick(View view, int position);
}
