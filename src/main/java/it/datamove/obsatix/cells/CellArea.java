/*
 * Inflates a list-row layout that shows an Area's description, street and phone, with a selector
 * background built from the color passed in. The constructor inflates the layout and looks up the
 * child views. setItem stores the Area and renders it at once, so fromLocation must be set before
 * setItem to have any effect.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.obsatix.R;
import it.datamove.obsatix.realmobjects.Area;
import it.datamove.obsatix.realmobjects.Contenitore;
import it.datamove.obsatix.utils.CellUtils;

public class CellArea extends LinearLayout {

    private static final String TAG = "CellArea";
    Context mContext;
    boolean mIsOdd = false;
    int mLayout = R.layout.cell_cliente;
    private final int mColor;
    public boolean fromLocation;
    private TextView mDescrizione;
    private TextView mVia;
    private TextView mTelefono;
    private Area mItem;

    public CellArea(Context context, AttributeSet attrs, int layout, int color) {

        super(context, attrs);

        this.mContext = context;
        this.mLayout = layout;
        this.mColor = color;

        this.setupCell();
    }

    /**
     * Inflates mLayout into this view and caches its children for updateView, so the layout must
     * contain the descrizione, via, telefono and bg ids.
     */
    private void setupCell() {
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(mLayout, this, true);
        mDescrizione = findViewById(R.id.descrizione);
        mVia = findViewById(R.id.via);
        mTelefono = findViewById(R.id.telefono);

        findViewById(R.id.bg).setBackground(CellUtils.makeSelector(getContext(), mColor, 255));
    }

    public void setItem(Area item) {
        mItem = item;
        updateView();
    }

    public void setOdd(boolean isOdd) {
        mIsOdd = isOdd;
    }

    /*
     * Update the view associated with this cell layout.
     */
    public void updateView() {
        // Shows the Area's own description unless fromLocation is true and the tipologia id is 1.
        // In that case the first Contenitore is read, so its list must not be empty.
        if (!fromLocation || mItem.getIDTipologia() != 1) {
            mDescrizione.setText(mItem.getDescrizione());
        } else {
            // from location, tipologia 1: show the first contenitore's description
            Contenitore c = mItem.getContenitori().get(0);
            mDescrizione.setText(c.getDescrizione());
        }
        mVia.setText(mItem.getVia());
        // The phone row is hidden when the number is null or empty, and shown otherwise.
        mTelefono.setVisibility((mItem.getTelefono() == null || mItem.getTelefono().isEmpty()) ? GONE : VISIBLE);
        mTelefono.setText(mItem.getTelefono());
    }

}
