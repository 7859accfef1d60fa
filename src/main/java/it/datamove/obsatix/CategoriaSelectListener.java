/*
 * Callback implemented by a host to receive the chosen NewsCategory.
 */
package it.datamove.obsatix;

import it.datamove.differenziatisdk.models.NewsCategory;

public interface CategoriaSelectListener {
    void onCategoriaChange(NewsCategory categoria);
}
