/*
 * Options screen showing a fixed list of five labels, each drawn by a CellOpzione in the color
 * passed to newInstance. A tap hands the row position to the hosting activity, which must
 * implement OpzioneSelectListener.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import it.datamove.obsatix.cells.CellOpzione;

import java.util.ArrayList;
import java.util.List;

public class FragmentOpzioni extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "FragmentOpzioni";
    private List<String> mOpzioni;
    private ListView mList;
    private AdapterOpzioni mAdapter;
    private int mBaseColor;

    /**
     * The color is stored in the arguments under "COLOR", so onCreate can read it back, including
     * when the fragment is recreated.
     */
    public static Fragment newInstance(int baseColor) {
        FragmentOpzioni f = new FragmentOpzioni();
        Bundle args = new Bundle();
        args.putInt("COLOR", baseColor);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBaseColor = getArguments().getInt("COLOR");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_opzioni, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mList = view.findViewById(R.id.list);

        // Rows are identified only by position, 0 to 4 in this order, so reordering them changes
        // what onOpzioneChange receives.
        mOpzioni = new ArrayList<String>();
        mOpzioni.add("Profilo utente");
        mOpzioni.add("Area riservata");
        mOpzioni.add("Sottoscrizioni news");
        mOpzioni.add("Sottoscrizioni servizi");
        mOpzioni.add("Notifiche ricevute");

        mAdapter = new AdapterOpzioni(getActivity(), R.layout.cell_opzione, mOpzioni);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
    }



    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ((OpzioneSelectListener) getActivity()).onOpzioneChange(i);
    }

    /**
     * An inner class, so each cell can use the fragment's mBaseColor.
     */
    private class AdapterOpzioni extends ArrayAdapter<String> {

        private int mResource;
        private final Context mContext;

        public AdapterOpzioni(Context context, int resource, List<String> items) {
            super(context, resource, items);
            mResource = resource;
            mContext = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // Every row is a CellOpzione, so a recycled row is reused as it is; a new cell is
            // built only when none is available to reuse.
            CellOpzione cell = (CellOpzione) convertView;

            if (cell == null) {
                cell = new CellOpzione(mContext, null, mResource, mBaseColor);
            }

            String item = getItem(position);
            cell.setItem(item);
            return cell;
        }
    }
}
