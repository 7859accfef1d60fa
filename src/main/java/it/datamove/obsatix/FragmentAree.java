/*
 * Shows a list of Area records selected by client, waste category and area-type filters, or by
 * nearness to a location, and passes the tapped Area to the host activity through
 * AreaSelectListener. The factory methods pack the criteria into the arguments Bundle, onCreate
 * unpacks them with -1 meaning no filter, and onViewCreated queries DataManager.readAree and binds
 * the results to an adapter of CellArea views. When exactly one area matches, it is selected at
 * once without a tap.
 */
package it.datamove.obsatix;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import it.datamove.obsatix.cells.CellArea;
import it.datamove.obsatix.realmobjects.Area;

import java.util.List;

public class FragmentAree extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Filter values read from the arguments; -1 turns off the matching filter in readAree.
     */
    private int mIDCliente;
    private int mIDCategoriaRifiuto;
    private int mIDTipologiaArea;
    private int mIDTipologiaAreaFilter;
    private ListView mList;
    private TextView mMessage;
    private AdapterArea mAdapter;
    private List<Area> mAree;
    private int mBaseColor;
    /**
     * When non-null, the list holds only nearby areas sorted by distance, and each cell is told it
     * comes from a location.
     */
    private Location mLocation;

    /**
     * Each value is stored under the AppConsts key that onCreate reads back; location may be null
     * and is then stored as a null Parcelable.
     */
    public static Fragment newInstance(int idCliente, int idCategoria, int idTipologia, int tipologiaAreaFilter, @Nullable Location location, int baseColor) {
        FragmentAree fragmentAree = new FragmentAree();
        Bundle arguments = new Bundle();
        arguments.putInt(AppConsts.ARG_IDCLIENTE, idCliente);
        arguments.putInt(AppConsts.ARG_IDCATEGORIARIFIUTO, idCategoria);
        arguments.putInt(AppConsts.ARG_IDTIPOLOGIAAREA, idTipologia);
        arguments.putInt(AppConsts.ARG_IDTIPOLOGIAAREA_FILTER, tipologiaAreaFilter);
        arguments.putParcelable(AppConsts.ARG_POSITION, location);
        arguments.putInt(AppConsts.ARG_COLOR, baseColor);
        fragmentAree.setArguments(arguments);
        return fragmentAree;
    }

    /**
     * Filters by client and category, leaving out areas of type esclusaTipologia.
     */
    public static Fragment newInstanceWithCategoriaRifiuto(int idCliente, int idCategoria, int esclusaTipologia, int baseColor) {
        return newInstance(idCliente, idCategoria, -1, esclusaTipologia, null, baseColor);
    }

    public static Fragment newInstanceWithTipologia(int idCliente, int idTipologia, int baseColor) {
        return newInstance(idCliente, -1, idTipologia, -1, null, baseColor);
    }

    /**
     * Filters by location only: the client, category and type filters are off, and only the
     * excluded type still applies.
     */
    public static Fragment newInstanceWithLocation(Location location, int esclusaTipologia, int baseColor) {
        return newInstance(-1, -1, -1, esclusaTipologia, location, baseColor);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIDCliente = getArguments().getInt(AppConsts.ARG_IDCLIENTE, -1);
        mIDCategoriaRifiuto = getArguments().getInt(AppConsts.ARG_IDCATEGORIARIFIUTO, -1);
        mIDTipologiaArea = getArguments().getInt(AppConsts.ARG_IDTIPOLOGIAAREA, -1);
        mIDTipologiaAreaFilter = getArguments().getInt(AppConsts.ARG_IDTIPOLOGIAAREA_FILTER, -1);
        mLocation = getArguments().getParcelable(AppConsts.ARG_POSITION);
        // No default is given, so a missing color reads as 0.
        mBaseColor = getArguments().getInt(AppConsts.ARG_COLOR);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_aree, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.title).setVisibility(View.GONE);

        mMessage = view.findViewById(R.id.message);

        mList = view.findViewById(R.id.list);

        // The query runs synchronously while the view is created; readAree never returns null
        // here, only an empty list when nothing matches.
        mAree = DataManager.getInstance().readAree(getActivity(), mIDCliente, mIDCategoriaRifiuto, mIDTipologiaArea, mIDTipologiaAreaFilter, mLocation);
        if (mAree.size() == 0) {
            mMessage.setText("Nessun elemento disponibile");
        } else {
            mAdapter = new AdapterArea(getActivity(), R.layout.cell_area, mAree);
            mList.setAdapter(mAdapter);
            mList.setOnItemClickListener(this);

            // With a single result, the selection is passed on at once; null parent and view are
            // accepted because onItemClick uses only position.
            if (mAree.size() == 1) onItemClick(null, null, 0, 0);
        }
    }

    /**
     * The host activity must implement AreaSelectListener, or this cast throws ClassCastException.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((AreaSelectListener) getActivity()).onAreaChange(mAree.get(position));
    }

    private class AdapterArea extends ArrayAdapter<Area> {

        private final Context mContext;
        private int mResource;

        public AdapterArea(Context context, int resource, List<Area> objects) {
            super(context, resource, objects);

            mResource = resource;
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when the list recycles one, which works because this adapter only
            // ever creates CellArea views.
            final CellArea cellArea = (CellArea) (convertView == null ? new CellArea(mContext, null, mResource, mBaseColor) : convertView);
            // Set on every bind because a recycled cell keeps the values of its previous item.
            cellArea.fromLocation = mLocation != null;
            cellArea.setItem(getItem(position));
            return cellArea;
        }
    }


}
