/*
 * Shows one Via as a list cell. The constructor inflates the given layout into this LinearLayout,
 * hides its image view and gives its bg view a selector built from the color. setItem then writes
 * the Via's full name into the descrizione text.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.obsatix.R;
import it.datamove.obsatix.realmobjects.Via;
import it.datamove.obsatix.utils.CellUtils;

public class CellVia extends LinearLayout {

    private static final String TAG = "CellVia";

    Context mContext;

    int mLayout = R.layout.cell_rifiuto;
    private final int mColor;
    private TextView mDescrizione;
    private Via mItem;
    boolean mIsOdd = false;


    public CellVia(Context context, AttributeSet attrs, int resID, int color) {

        super(context, attrs);

        mContext = context;
        mLayout = resID;

        mColor = color;

        setupCell();

    }

    private void setupCell() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(mLayout, this, true);

        View iv = findViewById(R.id.image);
        // GONE rather than INVISIBLE, so the hidden image takes no space and the text can fill the
        // row.
        iv.setVisibility(GONE);


        mDescrizione = findViewById(R.id.descrizione);

        View bg = findViewById(R.id.bg);
        bg.setBackground(CellUtils.makeSelector(getContext(), mColor, 220));



    }


    public void setItem(Via v) {
        mItem = v;
        updateView();
    }

    public void setOdd(boolean isOdd) {

        mIsOdd = isOdd;

    }

    /**
     * Reads mItem, so setItem must have run first; setItem calls this again each time the item
     * changes.
     */
    public void updateView() {
        mDescrizione.setText(mItem.getNomeCompleto());
    }

}
