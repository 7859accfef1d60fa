/*
 * Shows a tappable list of the last few days, ending with today, and hands the tapped date to the
 * host activity. newInstance stores the day count and a color in the arguments, and onCreate reads
 * them back. onViewCreated builds the dates with getDays and binds them through AdapterDates,
 * whose cells get the color. The host activity must implement GiornoSelectListener, since
 * onItemClick casts it to that type.
 */
package it.datamove.obsatix;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.datamove.obsatix.cells.CellGiorno;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class FragmentListaGiorni extends Fragment implements AdapterView.OnItemClickListener {

    private int mDays;

    private ListView mList;
    private int mBaseColor;

    private AdapterDates mAdapter;

    private List<Date> mDates;

    public static Fragment newInstance(int giorni, int color) {

        FragmentListaGiorni ret = new FragmentListaGiorni();
        Bundle bundle = new Bundle();
        bundle.putInt("giorni", giorni);
        bundle.putInt("COLOR", color);
        ret.setArguments(bundle);

        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a "giorni" argument the list covers 4 days.
        mDays = getArguments().getInt("giorni", 4);
        mBaseColor = getArguments().getInt("COLOR");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_aree, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.title)).setText("Seleziona la data");

        mList = view.findViewById(R.id.list);

        mDates = getDays();

        mAdapter = new AdapterDates(getActivity(), mDates);

        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

    }

    /**
     * Backs up mDays days from now, then steps forward one day per entry, so the result is
     * ascending and ends today at the current time of day. With mDays 3 on the 10th it yields the
     * 8th, 9th and 10th. A zero or negative count gives an empty list.
     */
    private List<Date> getDays() {

        List<Date> ret = new ArrayList<>();

        Calendar cal = Calendar.getInstance();

        cal.add(Calendar.DAY_OF_MONTH, -mDays);

        int i = 0;
        while (i < mDays) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
            ret.add(cal.getTime());
            i ++;
        }

        return ret;
    }

    /**
     * The list position indexes mDates, the same list the adapter shows, so the tapped row and the
     * passed date always match.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((GiornoSelectListener) getActivity()).onGiornoChange(mDates.get(position));
    }

    // --- ADAPTER ---

    private class AdapterDates extends ArrayAdapter<Date> {

        private int mResource = R.layout.cell_rifiuto;
        private final Context mContext;

        public AdapterDates(Context context, List<Date> items) {
            super(context, R.layout.cell_rifiuto, items);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled views come only from this adapter, so the cast to CellGiorno holds; a new
            // cell is built only when there is none to reuse.
            CellGiorno ret = (CellGiorno) convertView;
            if(ret == null) {
                ret = new CellGiorno(mContext, null, mResource, mBaseColor);
            }

            ret.setItem(getItem(position));

            return ret;
        }
    }
}
