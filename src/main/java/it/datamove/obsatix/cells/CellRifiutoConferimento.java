/*
 * Shows one RifiutoConferimento as a row with a capitalized description and an optional icon. The
 * constructor inflates and binds the views and sets the selector background. setItem stores the
 * entry, and updateView renders it. The icon is loaded from its URL with Glide, or the image is
 * hidden when there is no URL.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import it.datamove.obsatix.R;
import it.datamove.obsatix.realmobjects.RifiutoConferimento;
import it.datamove.obsatix.utils.CellUtils;
import it.pelnorel.strings.StringUtils;

public class CellRifiutoConferimento extends LinearLayout {

    private static final String TAG = CellRifiutoConferimento.class.getSimpleName();

    private Context mContext;
    private RifiutoConferimento mItem;

    private int mLayout;

    private TextView mDescrizione;
    private ImageView mImage;

    private int mColor;

    public CellRifiutoConferimento(Context context, AttributeSet attrs, int layout, int color) {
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
        mDescrizione = findViewById(R.id.descrizione);
        mImage = findViewById(R.id.image);

        View bg = findViewById(R.id.bg);
        bg.setBackground(CellUtils.makeSelector(getContext(), mColor, 220));

    }


    public void setItem(RifiutoConferimento item) {
        mItem = item;

        updateView();
    }

    public void updateView() {

        mDescrizione.setText(StringUtils.capitalize(mItem.getDescrizione()));

        String urlIcona = mItem.getUrlIcona();

        // TextUtils.isEmpty treats null and "" alike, so either value hides the icon. GONE also
        // frees the icon's space in the row.
        if (TextUtils.isEmpty(urlIcona)) {

            mImage.setVisibility(GONE);

        } else {

            // The placeholder shows the logo drawable until the download ends. A new into call on
            // the same ImageView replaces any earlier Glide request for it.
            Glide.with(getContext())
                    .load(urlIcona)
                    .centerInside()
                    .placeholder(R.drawable.ic_soraris_logo)
                    .into(mImage);

            // Visibility is set again on every call, because a reused row may have been hidden for
            // an earlier item without an icon.
            mImage.setVisibility(VISIBLE);
        }
    }
}
