/*
 * Shows one ServizioSubscription as a row with a description and a remove button. The constructor
 * inflates the layout and wires the button to the listener. setItem stores the subscription, and
 * updateView writes its toString text. The button reports the current mItem at click time through
 * onServizioSubscriptionRemove.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.obsatix.R;
import it.datamove.obsatix.ServizioSubscriptionRemoveListener;
import it.datamove.differenziatisdk.models.ServizioSubscription;

public class CellServizioSubscription extends LinearLayout {

    private static final String TAG = CellServizioSubscription.class.getSimpleName();

    Context mContext;
    private ServizioSubscription mItem;

    int mLayout;

    private TextView mDescrizione;
    private ImageButton mButtonRemove;
    private ServizioSubscriptionRemoveListener mRemoveListener;

    public CellServizioSubscription(Context context, AttributeSet attrs, int layout, ServizioSubscriptionRemoveListener listener) {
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
        mButtonRemove.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the tap is ignored. Before setItem has been called, a null
                // mItem is passed on.
                if (mRemoveListener != null) {
                    mRemoveListener.onServizioSubscriptionRemove(mItem);
                }
            }
        });

    }


    public void setItem(ServizioSubscription item) {
        mItem = item;
        updateView();
    }

    public void updateView() {
        // The row text is whatever ServizioSubscription.toString returns, so changing what the row
        // shows means changing that method or this line.
        mDescrizione.setText(mItem.toString());
    }
}
