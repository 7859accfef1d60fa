/*
 * Shows one date as a list row. The constructor inflates the given layout into this LinearLayout,
 * hides its image, binds the description text and gives the bg view a selector background from the
 * constructor colour. setItem then stores the date and calls updateView, which writes the
 * formatted date into the description.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.obsatix.R;
import it.datamove.obsatix.utils.CellUtils;
import it.pelnorel.strings.StringUtils;

import java.util.Date;

public class CellGiorno extends LinearLayout {

    private static final String TAG = CellGiorno.class.getSimpleName();

    Context mContext;
    private Date mItem;

    /**
     * The layout inflated once by setupCell must contain views with the ids image, descrizione and
     * bg, because setupCell uses each result of findViewById without a null check.
     */
    int mLayout;

    private TextView mDescrizione;

    private final int mColor;

    public CellGiorno(Context context, AttributeSet attrs, int layout, int color) {
        super(context, attrs);
        this.mContext = context;

        this.mLayout = layout;
        this.mColor = color;
        setupCell();

    }

    private void setupCell() {
        LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(mLayout, this, true);

        //bind views
        View image = findViewById(R.id.image);
        image.setVisibility(GONE);
        mDescrizione = findViewById(R.id.descrizione);

        View bg = findViewById(R.id.bg);
        bg.setBackground(CellUtils.makeSelector(getContext(), mColor, 220));


    }


    public void setItem(Date item) {
        mItem = item;
        updateView();
    }

    public void updateView() {
        // updateView renders only from mItem, so calling it again refreshes the text after the
        // stored Date object changes.
        mDescrizione.setText(StringUtils.formatDateToLocal(mItem, "-"));
    }
}
