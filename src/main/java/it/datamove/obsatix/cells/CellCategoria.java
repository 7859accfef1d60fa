/*
 * Shows a news category as a single row of text, with a selector background from the given color.
 * The constructor inflates the layout and hides its image view so that only the text is shown.
 * setItem stores the NewsCategory and renders its description, passed through
 * StringUtils.capitalize.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.obsatix.R;
import it.datamove.obsatix.utils.CellUtils;
import it.datamove.differenziatisdk.models.NewsCategory;
import it.pelnorel.strings.StringUtils;

public class CellCategoria extends LinearLayout {

    /*
     * Dettaglio della Categoria
     */
    private static final String TAG = "CellCategoria";
    Context mContext;
    int mLayout;
    private TextView mDescrizione;
    private NewsCategory mItem;
    private final int mColor;

    public CellCategoria(Context context, AttributeSet attrs, int layout, int color) {

        super(context, attrs);

        this.mContext = context;
        this.mLayout = layout;
        this.mColor = color;

        this.setupCell();
    }

    private void setupCell() {
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(mLayout, this, true);
        // The image is hidden once, at inflation, and this class never shows it again.
        findViewById(R.id.image).setVisibility(GONE);
        mDescrizione = findViewById(R.id.descrizione);

        findViewById(R.id.bg).setBackground(CellUtils.makeSelector(getContext(), mColor, 220));
    }

    public void setItem(NewsCategory categoria) {
        mItem = categoria;
        updateView();
    }

    /*
     * Update the view associated with this cell layout.
     */
    public void updateView() {
        // setItem must have stored a category first; the raw Descrizione field is read directly.
        mDescrizione.setText(StringUtils.capitalize(mItem.Descrizione));
    }

}
