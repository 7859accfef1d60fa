/*
 * Shows one news subscription as a row with a two-line description and a remove button. The
 * constructor inflates the layout and wires the button to the listener passed in. setItem builds
 * the description from the item's Cliente and Categoria fields. The click handler reads mItem at
 * tap time, so it reports whichever item was set last.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.obsatix.NewsSubscriptionRemoveListener;
import it.datamove.obsatix.R;
import it.datamove.differenziatisdk.models.NewsSubscription;

public class CellNewsSubscription extends LinearLayout {

    private static final String TAG = CellNewsSubscription.class.getSimpleName();

    Context mContext;
    private NewsSubscription mItem;

    int mLayout;

    private TextView mDescrizione;
    private ImageButton mButtonRemove;
    private NewsSubscriptionRemoveListener mRemoveListener;

    public CellNewsSubscription(Context context, AttributeSet attrs, int layout, NewsSubscriptionRemoveListener listener) {
        super(context, attrs);
        this.mContext = context;

        this.mLayout = layout;
        this.mRemoveListener = listener;
        setupCell();

    }

    private void setupCell() {
        LayoutInflater li = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(mLayout, this, true);

        //bind views
        mDescrizione = findViewById(R.id.descrizione);

        mButtonRemove = findViewById(R.id.buttonRemove);
        // With a null listener the button does nothing. Before any setItem call, mItem is null and
        // is passed on as it is.
        mButtonRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mRemoveListener != null) {
                    mRemoveListener.onNewsSubscriptionRemove(mItem);
                }
            }
        });

    }


    public void setItem(NewsSubscription item) {
        mItem = item;


        // A null or empty field becomes "-". For example, a null Cliente and a Categoria of
        // "Carta" give "Cliente: -\nCategoria: Carta". trim removes only whitespace at the ends.
        String s = "Cliente: " + ((mItem.Cliente != null && mItem.Cliente.length() > 0) ? mItem.Cliente : "-") + "\n";
        s += "Categoria: " + ((mItem.Categoria != null && mItem.Categoria.length() > 0) ? mItem.Categoria : "-");
        mDescrizione.setText(s.trim());

        // updateView has an empty body, so the text set above is all that this cell renders.
        updateView();
    }

    public void updateView() {

    }
}
