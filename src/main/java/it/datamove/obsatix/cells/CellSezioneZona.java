/*
 * Builds a list cell by inflating a layout chosen by the caller into this LinearLayout, then
 * tinting its bg view with a selector made from the given color. It fills the titolo text and the
 * image from a SezioneZona. The child views are looked up once, in the constructor.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.obsatix.R;
import it.datamove.obsatix.SezioneZona;
import it.datamove.obsatix.utils.CellUtils;

public class CellSezioneZona extends LinearLayout {



    private static final String TAG = "CellSezioneZona";

    Context mContext;

    int mLayout;

    private final int mColor;
    private TextView mTitolo;
    private SezioneZona mItem;
    private ImageView mImage;

    public CellSezioneZona(Context context, AttributeSet attrs, int resID, int color) {

        super(context, attrs);

        mContext = context;
        mLayout = resID;
        mColor = color;

        setupCell();

    }

    private void setupCell() {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this cell and the
        // findViewById calls below can reach them. The layout must define titolo, image and bg;
        // otherwise the lookups return null and setBackground throws.
        inflater.inflate(mLayout, this, true);

        mTitolo = findViewById(R.id.titolo);

        mImage = findViewById(R.id.image);

        View bg = findViewById(R.id.bg);
        bg.setBackground(CellUtils.makeSelector(getContext(), mColor, 220));

    }

    public void setItem(SezioneZona s) {

        mItem = s;
        updateView();
    }

    /**
     * Reads mItem, so setItem must have run at least once before this is called directly.
     */
    public void updateView() {

        mTitolo.setText(mItem.title);
        mImage.setImageResource(mItem.icon);
    }

}
