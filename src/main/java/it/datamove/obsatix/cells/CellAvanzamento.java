/*
 * Renders the progress of one report as a row: description, ticket number, state text, a colored
 * state marker and a localized date. The constructor calls setupCell, which caches the views.
 * setItem then stores the Avanzamento and immediately calls updateView, which reads every field
 * from it.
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
import it.datamove.differenziatisdk.models.Avanzamento;
import it.pelnorel.strings.StringUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CellAvanzamento extends LinearLayout {

    private static final String TAG = "CellAvanzamento";
    /**
     * Parses the item's date text with a 24-hour pattern. It is static, so all cells share one
     * instance.
     */
    static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    Context mContext;
    int mLayout;
    private TextView mDescrizione;
    private TextView mTicketNumber;
    private TextView mStato;
    private TextView mData;
    private View mStatoIcon;
    private Avanzamento mItem;
    private final int mColor;


    public CellAvanzamento(Context context, AttributeSet attrs, int layout, int color) {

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
        mData = findViewById(R.id.data);
        mTicketNumber = findViewById(R.id.ticketNumber);
        mStato = findViewById(R.id.stato);
        mStatoIcon = findViewById(R.id.statoIcon);

        // The background selector is built from the constructor color with a fixed third argument
        // of 220.
        findViewById(R.id.bg).setBackground(CellUtils.makeSelector(getContext(), mColor, 220));
    }

    public void setItem(Avanzamento item) {
        mItem = item;
        updateView();
    }

    /*
     * Update the view associated with this cell layout.
     */
    public void updateView() {

        mDescrizione.setText("Segnalazione: " + mItem.getDescrizione());
        String value = mItem.getTicketNumber();
        // A null or empty ticket number shows as "Ticket n.: -".
        if (value == null || value.length() <= 0) value = "-";
        mTicketNumber.setText("Ticket n.: " + value);
        mStato.setText("Stato: " + mItem.getStatoDescription());
        int color = 0x00000000; // default
        // Maps state codes 0 to 3 to teal, green, red and black. Any other code leaves the marker
        // transparent.
        switch (mItem.getStato()) {
            case 0:
                color = 0xff009999; // teal
                break;
            case 1:
                color = 0xff00b200; // green
                break;
            case 2:
                color = 0xffe60000; // red
                break;
            case 3:
                color = 0xff000000; // black
                break;
        }
        mStatoIcon.setBackgroundColor(color);

        try {
            // A missing date is passed on as null instead of being parsed. If parsing fails, the
            // stack trace is printed and the date view keeps whatever text it had before.
            Date d = mItem.getData() != null ? df.parse(mItem.getData()) : null;
            mData.setText("Data: " + StringUtils.formatDateToLocal(d, "-"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

}
