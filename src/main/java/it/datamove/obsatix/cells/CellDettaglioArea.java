/*
 * Shows one section of an area's details under a fixed Italian heading chosen by its
 * mTipoDettaglio: notes, addresses, accepted waste or opening hours. setItem stores the
 * DettaglioArea and calls updateView. updateView fills in the description, and then the switch
 * sets the heading and decides whether the plain description or the HTML opening-hours text is
 * visible.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import it.datamove.obsatix.DettaglioArea;
import it.datamove.obsatix.R;

public class CellDettaglioArea extends LinearLayout {

    private static final String TAG = "CellDettaglioArea";
    Context mContext;
    int mLayout;
    private TextView mTitolo;
    private TextView mDescrizione;
    private TextView mOrario;
    private DettaglioArea mItem;

    public CellDettaglioArea(Context context, AttributeSet attrs, int layout) {

        super(context, attrs);

        this.mContext = context;
        this.mLayout = layout;

        this.setupCell();
    }

    private void setupCell() {
        LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(mLayout, this, true);
        mTitolo = findViewById(R.id.titolo);
        mDescrizione = findViewById(R.id.descrizione);
        mOrario = findViewById(R.id.orario);
    }

    public void setItem(DettaglioArea item) {
        mItem = item;
        updateView();
    }

    /*
     * Update the view associated with this cell layout.
     */
    public void updateView() {

        // The description is assigned for every type, including Periodo, where it is then hidden.
        mDescrizione.setText(mItem.mDescrizione);
        switch (mItem.mTipoDettaglio) {
            case Note:
                mTitolo.setText("Note");
                // Typeface and visibility are set in every case, so a cell rebound from an italic
                // Rifiuti item or a Periodo item to another type does not keep the previous style.
                mDescrizione.setTypeface(null, Typeface.NORMAL);
                mDescrizione.setVisibility(VISIBLE);
                mOrario.setVisibility(GONE);
                break;
            case Dettaglio:
                mTitolo.setText("Indirizzi");
                mDescrizione.setTypeface(null, Typeface.NORMAL);
                mDescrizione.setVisibility(VISIBLE);
                mOrario.setVisibility(GONE);
                break;
            case Rifiuti:
                mTitolo.setText("Rifiuti conferibili");
                mDescrizione.setTypeface(null, Typeface.ITALIC);
                mDescrizione.setVisibility(VISIBLE);
                mOrario.setVisibility(GONE);
                break;
            case Periodo:
                mTitolo.setText("Orari");
                mOrario.setVisibility(VISIBLE);
                // The opening hours are trimmed and parsed as HTML, so markup in mOrario is
                // rendered as styled text rather than shown literally.
                mOrario.setText(Html.fromHtml(mItem.mOrario.trim()));
                mDescrizione.setVisibility(GONE);
                break;
        }


    }

}
