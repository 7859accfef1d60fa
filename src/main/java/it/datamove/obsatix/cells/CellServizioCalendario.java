/*
 * Shows one line of calendar service text with a matching icon taken from the list given to the
 * constructor. setItem picks the icon by finding the first entry whose descrizione appears in the
 * text, ignoring case. updateView shows the text and resolves the chosen icon name to a drawable
 * by resource name. mIconName carries the choice from setItem to updateView, so calling updateView
 * on its own reuses the last match.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.obsatix.IconaServizio;
import it.datamove.obsatix.R;

import java.util.ArrayList;

public class CellServizioCalendario extends LinearLayout {

    private static final String TAG = CellServizioCalendario.class.getSimpleName();

    Context mContext;
    private String mItem;

    int mLayout;

    private TextView mDescrizione;
    private ImageView mImage;

    private final int mColor;

    /**
     * List order breaks ties. With entries whose descrizione is "carta" and then "cartone", the
     * text "Carta e cartone" matches "carta" first.
     */
    private final ArrayList<IconaServizio> mIconeServizi;
    private String mIconName;

    public CellServizioCalendario(Context context, AttributeSet attrs, int layout, int color, ArrayList<IconaServizio> icone) {
        super(context, attrs);
        this.mContext = context;

        this.mLayout = layout;
        this.mColor = color;
        this.mIconeServizi = icone;
        setupCell();

    }

    private void setupCell() {
        LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(mLayout, this, true);

        //bind views
        mDescrizione = findViewById(R.id.descrizione);
        mImage = findViewById(R.id.icon);
    }


    public void setItem(String item) {
        mItem = item;

        // mIconName is reset first, so an item with no match does not keep the icon of the
        // previous item.
        mIconName = null;

        // first icon whose description appears in the item text
        if (mIconeServizi != null) {
            for (IconaServizio icona : mIconeServizi) {
                // The item must be non-null whenever the icon list is non-null, because
                // toLowerCase is called on it.
                if (mItem.toLowerCase().contains(icona.descrizione.toLowerCase())) {
                    mIconName = icona.img;
                    break;
                }
            }
        }

        updateView();
    }

    public void updateView() {

        mDescrizione.setText(mItem);

        if (mIconName != null) {

            Resources res = mContext.getResources();

            // getIdentifier looks up the drawable by name in the app's package at run time, so
            // each img value must equal a drawable resource name.
            int resId = res.getIdentifier(mIconName, "drawable", mContext.getPackageName());
            mImage.setVisibility(VISIBLE);
            mImage.setImageDrawable(res.getDrawable(resId));


        } else {

            // INVISIBLE, unlike GONE, keeps the icon's space, so the text stays in the same place
            // in rows with and without an icon.
            mImage.setVisibility(INVISIBLE);
        }
    }
}
