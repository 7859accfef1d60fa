/*
 * Lists every RifiutoArea read from DataManager and hands the tapped one to the host activity,
 * which must implement RifiutoAreaSelectListener. newInstance stores a color in the arguments, and
 * onCreate reads it. onViewCreated reads the items and binds them through AdapterRifiuti, whose
 * cells get that color.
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

import it.datamove.obsatix.cells.CellRifiutoArea;
import it.datamove.obsatix.realmobjects.RifiutoArea;

import java.util.List;

public class FragmentListaRifiutiAree extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mList;
    private int mBaseColor;

    private AdapterRifiuti mAdapter;

    private List<RifiutoArea> mRifiuti;

    public static Fragment newInstance(int color) {

        Fragment ret = new FragmentListaRifiutiAree();

        Bundle args = new Bundle();
        args.putInt("COLOR", color);

        ret.setArguments(args);

        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBaseColor = getArguments().getInt("COLOR");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_rifiuti, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((TextView) view.findViewById(R.id.title)).setText("Seleziona il tipo di rifiuto");

        mList = view.findViewById(R.id.list);

        // The returned list serves both as the adapter's data and as the lookup in onItemClick, so
        // list positions line up with items.
        mRifiuti = DataManager.getInstance().readAllRifiutiAree(getActivity());

        mAdapter = new AdapterRifiuti(getActivity(), mRifiuti);

        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
    }

    /**
     * Casts the host activity; one that does not implement RifiutoAreaSelectListener throws
     * ClassCastException on the first tap.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((RifiutoAreaSelectListener) getActivity()).onRifiutoChange(mRifiuti.get(position));
    }

    // --- ADAPTER ---

    private class AdapterRifiuti extends ArrayAdapter<RifiutoArea> {

        private int mResource = R.layout.cell_rifiuto;
        private final Context mContext;

        public AdapterRifiuti(Context context, List<RifiutoArea> items) {
            super(context, R.layout.cell_rifiuto, items);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Recycled views come only from this adapter, so they are CellRifiutoArea; each new
            // one gets the cell_rifiuto layout and mBaseColor.
            CellRifiutoArea ret = (CellRifiutoArea) convertView;
            if(ret == null) {
                ret = new CellRifiutoArea(mContext, null, mResource, mBaseColor);
            }

            ret.setItem(getItem(position));

            return ret;
        }
    }
}
