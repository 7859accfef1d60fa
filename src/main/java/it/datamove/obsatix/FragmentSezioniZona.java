/*
 * The colour comes from the arguments in onCreate and is handed to every cell, so all rows share
 * one tint. onViewCreated builds the section list and binds it through AdapterSezioni, which
 * reuses CellSezioneZona rows. Each tap looks up the tapped row's section by its position in that
 * same list.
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

import it.datamove.obsatix.cells.CellSezioneZona;

import java.util.ArrayList;
import java.util.List;

/**
 * Fixed menu of four area sections. A tap passes the chosen section to the activity, which must
 * implement SezioneZonaSelectListener.
 */
public class FragmentSezioniZona extends Fragment implements AdapterView.OnItemClickListener {

    private static final String TAG = "FragmentSezioniZona";
    private ListView mList;
    private List<SezioneZona> mSezioni;
    private int mBaseColor;
    private AdapterSezioni mAdapter;

    public static Fragment newInstance(int color) {
        Fragment f = new FragmentSezioniZona();
        Bundle b = new Bundle();
        b.putInt("COLOR", color);
        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here and used later by the adapter when it creates cells.
        mBaseColor = getArguments().getInt("COLOR");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_sezioni_zona, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mList = view.findViewById(R.id.list);

        // Rebuilt each time the view is created, so returning to the fragment does not duplicate
        // rows.
        mSezioni = new ArrayList<>();

        // The order added here is the order shown, and onItemClick relies on it to index mSezioni.
        mSezioni.add(new SezioneZona("Contenitori stradali", R.drawable.sec_contenitori_stradali, SezioneZona.SezioneZonaType.contenitori));
        mSezioni.add(new SezioneZona("Ecocentro", R.drawable.sec_isole_ecologiche, SezioneZona.SezioneZonaType.isole));
        mSezioni.add(new SezioneZona("Calendario raccolte", R.drawable.sec_calendario, SezioneZona.SezioneZonaType.calendario));
        mSezioni.add(new SezioneZona("Segnalazioni", R.drawable.sec_segnalazioni, SezioneZona.SezioneZonaType.segnalazioni));

        mAdapter = new AdapterSezioni(getActivity(), R.layout.cell_sezione_zona, mSezioni);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
    }

    /**
     * The row position indexes mSezioni directly. This works because no header rows are added to
     * the list.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        ((SezioneZonaSelectListener)getActivity()).onSezioneZonaChange(mSezioni.get(i));
    }

    /**
     * An inner class, so every cell it creates gets the fragment's mBaseColor.
     */
    private class AdapterSezioni extends ArrayAdapter<SezioneZona> {

        private final Context mContext;
        private int mResource;

        public AdapterSezioni(Context context, int resource, List<SezioneZona> objects) {
            super(context, resource, objects);
            mResource = resource;
            mContext = context;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The cast holds because this adapter only ever returns CellSezioneZona views, so any
            // recycled view is one of them.
            CellSezioneZona cell = (CellSezioneZona) convertView;

            if (cell == null) {
                // New cells are built without attributes, using the row layout and the fragment's
                // colour.
                cell = new CellSezioneZona(mContext, null, mResource, mBaseColor);
            }

            // Binding happens on every call, because a recycled cell may still show a different
            // section.
            cell.setItem(getItem(position));

            return cell;
        }
    }
}
