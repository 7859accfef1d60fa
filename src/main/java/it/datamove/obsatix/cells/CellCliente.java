/*
 * Shows a Cliente's getRagioneSociale value in a single-text row, with a selector background built
 * from the constructor color. setItem stores the Cliente and redraws the row immediately.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.obsatix.R;
import it.datamove.obsatix.realmobjects.Cliente;
import it.datamove.obsatix.utils.CellUtils;

public class CellCliente extends LinearLayout {

    private static final String TAG = "CellCliente";
    Context mContext;
    boolean mIsOdd = false;
    int mLayout = R.layout.cell_cliente;
    private TextView mRagioneSociale;
    private Cliente mItem;
    private final int mColor;


    public CellCliente(Context context, AttributeSet attrs, int layout, int color) {

        super(context, attrs);

        this.mContext = context;
        this.mLayout = layout;
        this.mColor = color;
        this.setupCell();
    }

    private void setupCell() {
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(mLayout, this, true);
        // The name goes into the view with id descrizione, so the layout passed in must provide
        // that id and a bg view for the background.
        mRagioneSociale = findViewById(R.id.descrizione);

        findViewById(R.id.bg).setBackground(CellUtils.makeSelector(getContext(), mColor, 220));
    }

    public void setItem(Cliente item) {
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
        // setItem must have run first, because mItem is read without a null check.
        mRagioneSociale.setText(mItem.getRagioneSociale());

    }

}
