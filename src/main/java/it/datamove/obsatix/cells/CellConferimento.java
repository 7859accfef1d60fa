/*
 * Renders a Conferimento as a row with its description and an optional icon loaded by Glide. The
 * constructor inflates the given layout and applies a selector background from the color. setItem
 * stores the item and calls updateView, which sets the text and then either hides the image or
 * starts loading the icon URL into it.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import it.datamove.obsatix.R;
import it.datamove.obsatix.realmobjects.Conferimento;
import it.datamove.obsatix.utils.CellUtils;

public class CellConferimento extends LinearLayout {

    /*
     * Dettaglio del Conferimento
     */
    private static final String TAG = "CellConferimento";
    Context mContext;
    private TextView mDescrizione;
    private ImageView mImage;
    private Conferimento mItem;
    private int mLayout;
    private final int mColor;

    public CellConferimento(Context context, AttributeSet attrs, int layout, int color) {

        super(context, attrs);

        this.mContext = context;
        this.mLayout = layout;
        this.mColor = color;

        this.setupCell();
    }

    private void setupCell() {
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(mLayout, this, true);
        mDescrizione = findViewById(R.id.descrizione);
        mImage = findViewById(R.id.image);

        findViewById(R.id.bg).setBackground(CellUtils.makeSelector(getContext(), mColor, 220));
    }

    public void setItem(Conferimento item) {
        mItem = item;
        updateView();
    }

    /*
     * Update the view associated with this cell layout.
     */
    public void updateView() {
        mDescrizione.setText(mItem.getDescrizione());
        String url = mItem.getUrlIcona();
        // TextUtils.isEmpty treats both null and an empty string as no icon, and the image is
        // hidden so that it takes no space.
        if (TextUtils.isEmpty(url)) {
            mImage.setVisibility(GONE);
        } else {
            // Glide loads the image asynchronously and scales it with centerInside, which fits it
            // inside the view without cropping. The view is made visible right away, before the
            // image arrives.
            Glide.with(getContext()).load(url).centerInside().into(mImage);
            mImage.setVisibility(VISIBLE);
        }

    }

}
