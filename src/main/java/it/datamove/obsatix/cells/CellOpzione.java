/*
 * Shows one option string as a row. The constructor inflates the layout, binds the title and gives
 * bg a selector background from the given colour. setItem stores the string, and updateView writes
 * it to the title.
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

public class CellOpzione extends LinearLayout {

    private static final String TAG = CellOpzione.class.getSimpleName();

    Context mContext;
    private String mItem;

    int mLayout;

    private TextView mTitolo;

    private final int mColor;

    public CellOpzione(Context context, AttributeSet attrs, int layout, int color) {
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
        mTitolo = findViewById(R.id.titolo);

        View bg = findViewById(R.id.bg);
        bg.setBackground(CellUtils.makeSelector(getContext(), mColor, 220));


    }


    /**
     * setItem must be called after construction, because mItem is null until then.
     */
    public void setItem(String item) {
        mItem = item;

        updateView();
    }

    public void updateView() {
        // A null item goes straight to setText, and TextView displays null as empty text.
        mTitolo.setText(mItem);
    }
}
