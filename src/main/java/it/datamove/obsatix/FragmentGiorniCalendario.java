/*
 * Shows the collection calendar for one client and street over a date range, fetched from the
 * service and grouped into one row per day. newInstance packs the ids, the street description and
 * epoch-millisecond dates into the arguments. onCreate reads them back and loads the street
 * through DataManager. onViewCreated shows the progress bar and calls ServiceInterface.calendario.
 * On success the single entries are merged by their date string into CalendarioGiorno items and
 * handed to AdapterCalendario, which marks the first row of each month so the cell can show a
 * month header; a failure or an empty result shows a message instead.
 */
package it.datamove.obsatix;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import it.datamove.obsatix.cells.CellCalendarioGiorno;
import it.datamove.obsatix.realmobjects.Via;
import it.datamove.differenziatisdk.ServiceInterface;
import it.datamove.differenziatisdk.models.CalendarioGiorno;
import it.datamove.differenziatisdk.models.CalendarioGiornoSingolo;
import it.datamove.differenziatisdk.network.RunnableResponse;
import it.pelnorel.assets.AssetsUtils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentGiorniCalendario extends Fragment {

    private ListView mList;
    private TextView mMessage;
    /**
     * Built anew on each successful response, and the adapter reads its rows from this same list,
     * so its order is the display order.
     */
    private ArrayList<CalendarioGiorno> mItems;
    private AdapterCalendario mAdapter;

    private int mIdCliente;
    private Via mVia;
    /**
     * Start and end of the requested range. When the fragment is built for a single day, no start
     * is stored and mDateStart comes from the -1 default.
     */
    private Date mDateStart, mDateEnd;

    /**
     * Turns CalendarioGiorno items into CellCalendarioGiorno rows and decides, for each row,
     * whether the month header shows.
     */
    private class AdapterCalendario extends ArrayAdapter<CalendarioGiorno> {

        private final Context mContext;
        /**
         * Stays null unless it is given through the three-argument constructor or
         * setSelectedServices, and it reaches a cell only when that cell is created.
         */
        private ArrayList<String> selectedServices = null;
        /**
         * df parses the item date strings. dfOutMonth gives month plus year, and its output
         * is used here only to compare two rows.
         */
        private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");
        private SimpleDateFormat dfOutMonth = new SimpleDateFormat("MMMM yyyy");
        private int mResource = R.layout.cell_calendario_giorno;
        /**
         * Icon descriptions that the two-argument constructor parses from the icone_servizi.json
         * asset and hands to each new cell.
         */
        private List<IconaServizio> iconeServizi;

        public AdapterCalendario(Context context, List<CalendarioGiorno> items) {
            super(context, R.layout.cell_calendario_giorno, items);
            mContext = context;

            // read icone
            Type dataSetListType = new TypeToken<List<IconaServizio>>(){}.getType();
            // The TypeToken keeps the generic element type, so Gson builds IconaServizio objects
            // rather than untyped maps.
            iconeServizi = new Gson().fromJson(AssetsUtils.loadAssetTextAsString(context, "icone_servizi.json"), dataSetListType);
        }

        public AdapterCalendario(Context context, List<CalendarioGiorno> items, ArrayList<String> selectedServices) {
            super(context, R.layout.cell_calendario_giorno, items);
            mContext = context;
            this.selectedServices = selectedServices;
        }

        public void setSelectedServices(ArrayList<String> selectedServices) {
            this.selectedServices = selectedServices;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CellCalendarioGiorno cell = (CellCalendarioGiorno) convertView;

            boolean showMonthHeader = true;
            if (position > 0) {

                CalendarioGiorno prevItem = getItem(position - 1);
                CalendarioGiorno currentItem = getItem(position);

                try {

                    Date prevDate = df.parse(prevItem.data);
                    Date currentDate = df.parse(currentItem.data);

                    String prevMonth = dfOutMonth.format(prevDate);
                    String currentMonth = dfOutMonth.format(currentDate);

                    showMonthHeader = !currentMonth.equals(prevMonth);

                } catch (ParseException e) {
                    e.printStackTrace();
                    showMonthHeader = false;
                }

            }


            // A recycled view is used as it is, and the item and header flag are applied through
            // setItem below.
            if (cell == null) {
                cell = new CellCalendarioGiorno(mContext, null, mResource, selectedServices, showMonthHeader, iconeServizi);
            }

            cell.setItem(getItem(position), position, showMonthHeader);
            return cell;
        }

    }

    public FragmentGiorniCalendario() {
    }


    /**
     * Builds the fragment for one day: only the giorno key is set, and onCreate reads it as the
     * end of the range.
     */
    public static Fragment newInstance(int idCliente, int idVia, String posizioneVia, Date selectedDate) {

        FragmentGiorniCalendario f = new FragmentGiorniCalendario();
        Bundle bundle = new Bundle();
        bundle.putInt("IDC", idCliente);
        bundle.putInt("IDVIA", idVia);
        bundle.putString("DESCRIZIONE_VIA", posizioneVia);
        bundle.putLong("giorno", selectedDate.getTime());
        f.setArguments(bundle);
        return f;

    }

    /**
     * Builds the fragment for a range, with the dates carried as epoch milliseconds because the
     * Bundle stores them as longs.
     */
    public static Fragment newInstance(int idCliente, int idVia, String posizioneVia, Date dateStart, Date dateEnd) {

        FragmentGiorniCalendario f = new FragmentGiorniCalendario();
        Bundle bundle = new Bundle();
        bundle.putInt("IDC", idCliente);
        bundle.putInt("IDVIA", idVia);
        bundle.putString("DESCRIZIONE_VIA", posizioneVia);
        bundle.putLong("giorno_start", dateStart.getTime());
        bundle.putLong("giorno", dateEnd.getTime());
        f.setArguments(bundle);
        return f;

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIdCliente = getArguments().getInt("IDC", -1);
        int idVia = getArguments().getInt("IDVIA", -1);
        // -1 is the default for a missing IDVIA, and then no street is loaded.
        if (idVia != -1) {
            String posizioneVia = getArguments().getString("DESCRIZIONE_VIA", null);
            mVia = DataManager.getInstance().readVia(getContext(), idVia, posizioneVia);
        }
        // A missing date key gives -1, which becomes a Date one millisecond before the epoch.
        mDateStart = new Date(getArguments().getLong("giorno_start", -1));
        mDateEnd = new Date(getArguments().getLong("giorno", -1));

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_avanzamenti, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        mList = view.findViewById(R.id.list);
        mMessage = view.findViewById(R.id.message);

        // getView() returns the view inflated in onCreateView, and the id check also covers
        // layouts that have no progressBar2.
        if (getView() != null && getView().findViewById(R.id.progressBar2) != null) {
            getView().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
        }

        // The zone is sent only for a street flagged as duplicate; otherwise null is passed.
        ServiceInterface.calendario(getActivity(), AppConsts.IDENTE, mIdCliente, mVia.getIDVia(),
                mVia.isDuplicate() ? mVia.getZona() : null,
                mDateStart, mDateEnd, new RunnableResponse<ArrayList<CalendarioGiornoSingolo>>() {


                    @Override
                    public void success(ArrayList<CalendarioGiornoSingolo> result) {
                        super.success(result);
                        // The response can arrive after the fragment has left its activity, and in
                        // that case nothing is touched.
                        if (getActivity() == null) return;


                        if (getView() != null && getView().findViewById(R.id.progressBar2) != null) {
                            getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
                        }

                        if (result.size() == 0) {
                            mMessage.setText("Nessun elemento disponibile");
                        } else {

                            // Entries whose date strings match, ignoring case, are merged into one
                            // day item, and items stay in first-seen order. Example: entries dated
                            // A, B, A give two items, A holding two entries and B holding one.
                            // Each entry scans all the items built so far, so the work grows with
                            // the number of entries times the number of days.
                            mItems = new ArrayList<>();
                            for (CalendarioGiornoSingolo singolo : result) {

                                boolean alreadyAdded = false;
                                for (CalendarioGiorno additem: mItems) {
                                    if (additem.data.equalsIgnoreCase(singolo.Data)) {
                                        additem.calendariSingoli.add(singolo);
                                        alreadyAdded = true;
                                        break;
                                    }
                                }
                                if (!alreadyAdded) {
                                    CalendarioGiorno additem = new CalendarioGiorno();
                                    additem.data = singolo.Data;
                                    additem.calendariSingoli.add(singolo);
                                    mItems.add(additem);
                                }

                            }

                            Log.i("TAG", mItems.toString());

                            // A new adapter replaces any earlier one, because mItems was rebuilt
                            // above.
                            mAdapter = new AdapterCalendario(getActivity(), mItems);
                            mList.setAdapter(mAdapter);

                        }

                    }

                    @Override
                    public void failure(int statusCode, String statusMessage) {
                        super.failure(statusCode, statusMessage);

                        if (getView() != null && getView().findViewById(R.id.progressBar2) != null) {
                            getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
                        }

                        // The service's own status message is shown as the error text.
                        mMessage.setText(statusMessage);

                    }
                });

    }

}
