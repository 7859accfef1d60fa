/*
 * Renders one news item as a row with its title, text, first image and publication date. The
 * constructor inflates the layout and binds the views; setItem stores the item, and updateView
 * fills the views from it. updateView rereads mItem, so it can be called again to refresh the row.
 * Glide loads the image asynchronously and shows the launcher icon while it loads or when the item
 * has no images. The Data string is parsed with the shared df pattern and shown in the device's
 * default date format.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import it.datamove.obsatix.R;
import it.datamove.obsatix.utils.CellUtils;
import it.datamove.differenziatisdk.models.News;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CellNews extends LinearLayout {

    private static final String TAG = CellNews.class.getSimpleName();

    Context mContext;
    private News mItem;

    /**
     * df is static, so every CellNews shares it. It parses Data strings that have a literal T
     * between the date and the time and no time zone.
     */
    static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");

    int mLayout;

    private TextView mData;
    private TextView mTitolo;
    private ImageView mImage;
    private TextView mTesto;

    private final int mColor;

    public CellNews(Context context, AttributeSet attrs, int layout, int color) {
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
        mData = findViewById(R.id.data);
        mTitolo = findViewById(R.id.titolo);
        mTesto = findViewById(R.id.testo);
        mImage = findViewById(R.id.image);

        //SETUP BACKGROUND
        View bg = findViewById(R.id.bg);
        bg.setBackground(CellUtils.makeSelector(getContext(), mColor, 220));


    }


    public void setItem(News item) {
        mItem = item;

        updateView();
    }

    public void updateView() {

        try {

            mTitolo.setText(mItem.Titolo);
            mTesto.setText(mItem.Testo);


            // Only the first entry of Immagini is shown. A null or empty list takes the else
            // branch.
            if (mItem.Immagini != null && mItem.Immagini.size() > 0) {

                String imageUrl = mItem.Immagini.get(0).Url;

                // centerInside scales the image down to fit inside mImage without cropping it.
                Glide.with(getContext())
                        .load(imageUrl)
                        .centerInside()
                        .placeholder(R.mipmap.ic_launcher)
                        .into(mImage);

            } else {
                // A download still running for the news this row showed before is cancelled, or
                // it would replace the icon when it ends.
                Glide.with(getContext()).clear(mImage);
                mImage.setImageResource(R.mipmap.ic_launcher);
            }

            // Parsed last, so a Data that fails to parse leaves only the date empty.
            Date d = df.parse(mItem.Data);


            // getDateInstance uses the default locale's date style, so the time part parsed from
            // Data is not shown.
            mData.setText(DateFormat.getDateInstance().format(d));


        } catch (ParseException e) {
            // Clearing the date matters when a row is reused, because without it the date of the
            // news shown before would stay.
            e.printStackTrace();
            mData.setText("");
        }
    }
}
