/*
 * Draws one calendar day: the day number, the short weekday, an optional month header and one row
 * per collection service, each with a matching icon when one is found. setItem stores the
 * CalendarioGiorno, replaces showMonth with its header flag and calls updateView. updateView
 * parses the day's date and rebuilds the service rows from scratch. selectedServices filters which
 * services appear, and mIconeServizi supplies the name-to-drawable matches. Both come from the
 * longer constructor and stay null with the short one, which means no filter and no icons.
 */
package it.datamove.obsatix.cells;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import it.datamove.obsatix.IconaServizio;
import it.datamove.obsatix.R;
import it.datamove.differenziatisdk.models.CalendarioGiorno;
import it.datamove.differenziatisdk.models.CalendarioGiornoSingolo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CellCalendarioGiorno extends LinearLayout {

    @SuppressWarnings("unused")
    private static final String TAG = "CellCalendarioGiorno";
    /**
     * Input pattern for CalendarioGiorno.data. These formatters are static and shared by every
     * cell, and the output ones use the default locale.
     */
    static SimpleDateFormat df = new SimpleDateFormat(
            "yyyy-MM-dd'T'hh:mm:ss");
    /**
     * Gives a two-digit day of month, which lets updateView detect the first day of a month by
     * comparing it with "01".
     */
    static SimpleDateFormat dfOutDay = new SimpleDateFormat("dd");
    static SimpleDateFormat dfOutDayofWeek = new SimpleDateFormat("EEE");
    static SimpleDateFormat dfOutMonth = new SimpleDateFormat("MMMM");
    Context mContext;
    int mLayout;
    /**
     * Names of the services to show; null shows every service of the day.
     */
    private ArrayList<String> selectedServices = null;
    private boolean showMonth = false;
    private TextView mGiorno;
    private TextView mGiornoSett;
    private LinearLayout mDescrizione;
    private RelativeLayout mDescrizioneContainer;
    private CalendarioGiorno mItem;
    private TextView mMese;
    private List<IconaServizio> mIconeServizi;

    public CellCalendarioGiorno(final Context context, final AttributeSet attrs,
                                final int layout) {

        super(context, attrs);

        this.mContext = context;
        this.mLayout = layout;

        this.setupCell();
    }

    public CellCalendarioGiorno(final Context context, final AttributeSet attrs,
                                final int layout, final ArrayList<String> services,
                                final boolean showMonth, final List<IconaServizio> iconeServizi) {

        super(context, attrs);

        this.mContext = context;
        this.mLayout = layout;
        this.selectedServices = services;
        this.showMonth = showMonth;
        this.mIconeServizi = iconeServizi;

        this.setupCell();
    }

    private void setupCell() {
        final LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(mLayout, this, true);
        mDescrizione = findViewById(R.id.descrizione);
        mDescrizioneContainer = findViewById(R.id.descr_container);
        mGiorno = findViewById(R.id.giorno);
        mGiornoSett = findViewById(R.id.giornoSett);
        mMese = findViewById(R.id.month_name);
    }

    /*
     * Update the view associated with this cell layout.
     */
    public void updateView(final int position) {
        try {

            Date d = df.parse(this.mItem.data);
            String day = dfOutDay.format(d);
            String dayOfWeek = dfOutDayofWeek.format(d);
            String month = dfOutMonth.format(d);
            mGiorno.setText(day);
            mGiornoSett.setText(dayOfWeek);
            mMese.setText(month.toUpperCase());


            // The month header appears on the first day of a month, at list position 0, or when
            // the header flag from setItem is set. Otherwise it is removed from the layout.
            if (day.equals("01") || position == 0 | showMonth){
                findViewById(R.id.month_header).setVisibility(VISIBLE);
            }else
            {
                findViewById(R.id.month_header).setVisibility(GONE);
            }

            // The rows are rebuilt on each call, so rebinding a cell never keeps rows from a
            // previous day.
            mDescrizione.removeAllViews();
            for(CalendarioGiornoSingolo s : mItem.calendariSingoli){
                if((selectedServices != null && !selectedServices.contains(s.Servizio))){
                    continue;
                }
                // first icon whose description is contained in the service name
                String icon = null;
                if (this.mIconeServizi != null) {
                    for (IconaServizio i : this.mIconeServizi) {
                        // This is a case-insensitive substring test in list order. A service named
                        // "Carta e cartone" takes an entry whose descrizione is "carta" if that
                        // entry comes first, even when a later entry fits better.
                        if (s.Servizio.toLowerCase().contains(i.descrizione.toLowerCase())) {
                            icon = i.img;
                            break;
                        }
                    }
                }
                final LayoutInflater li = LayoutInflater.from(mContext);
                View vg = li.inflate(R.layout.inc_cell_calendario, null);

                ((TextView) vg.findViewById(R.id.servizio)).setText(s.Servizio);

                // Compared against the unfiltered calendariSingoli. If the last service is
                // filtered out, the last row shown loses its separator after the loop.
                if(s.equals(mItem.calendariSingoli.get(mItem.calendariSingoli.size() - 1))){
                    vg.findViewById(R.id.separator).setVisibility(GONE);
                }else{
                    vg.findViewById(R.id.separator).setVisibility(VISIBLE);
                }

                if(icon != null) {
                    Resources resources = mContext.getResources();
                    // The icon string is resolved as a drawable resource name inside the app's own
                    // package.
                    final int resourceId = resources.getIdentifier(icon, "drawable",
                            mContext.getPackageName());
                    vg.findViewById(R.id.icon).setVisibility(VISIBLE);
                    ((ImageView) vg.findViewById(R.id.icon)).setImageDrawable(resources.getDrawable(resourceId));
                }else{
                    // INVISIBLE rather than GONE keeps the icon's space, so rows with and without
                    // icons line up.
                    vg.findViewById(R.id.icon).setVisibility(INVISIBLE);
                }

                mDescrizione.addView(vg);

            }
            // A day whose services were all filtered out hides its whole description container.
            if(mDescrizione.getChildCount() == 0){
                mDescrizioneContainer.setVisibility(GONE);
            }else{
                mDescrizioneContainer.setVisibility(VISIBLE);
                mDescrizione.getChildAt(mDescrizione.getChildCount() - 1).findViewById(R.id.separator).setVisibility(GONE);
            }

        } catch (ParseException e) {
            // On a parse failure the stack trace is printed and nothing after the parse runs, so
            // the cell keeps the day, header and rows it showed before.
            e.printStackTrace();
        }


    }

    public void setItem(CalendarioGiorno item, int position,
                        boolean hasHeader) {
        mItem = item;
        this.showMonth = hasHeader;
        updateView(position);
    }


}
