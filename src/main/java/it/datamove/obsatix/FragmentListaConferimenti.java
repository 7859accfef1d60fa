/*
 * Lists the stored Conferimento records read through DataManager and reports the tapped record to
 * the hosting activity through ConferimentoSelectListener. It reuses the municipality-list layout
 * with the title hidden, and every row is a CellConferimento drawn in Color.RED. newInstance
 * passes no arguments, so onCreate reads nothing back.
 */
package it.datamove.obsatix;

import android.content.Context;
import android.graphics.Color;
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

import it.datamove.obsatix.cells.CellConferimento;
import it.datamove.obsatix.realmobjects.Conferimento;

import java.util.List;

public class FragmentListaConferimenti extends Fragment implements AdapterView.OnItemClickListener {

    private ListView mList;
    private List<Conferimento> mConferimenti;
    private AdapterConferimenti mAdapter;

    private class AdapterConferimenti extends ArrayAdapter<Conferimento> {

        private final Context mContext;
        /**
         * Layout id given by the caller and passed both to the superclass and to each new cell.
         */
        private int mResource;

        public AdapterConferimenti(Context context, int resource, List<Conferimento> items) {
            super(context, resource, items);
            mResource = resource;
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            CellConferimento cell = (CellConferimento) convertView;
            if (cell == null) {
                // The color is fixed here instead of coming from the arguments.
                cell = new CellConferimento(mContext, null, mResource, Color.RED);
            }
            cell.setItem(getItem(position));
            return cell;
        }

    }

    public FragmentListaConferimenti() {
    }

    public static Fragment newInstance() {
        return new FragmentListaConferimenti();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_comuni, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title of the shared layout is not used on this screen.
        view.findViewById(R.id.title).setVisibility(View.GONE);

        mList = view.findViewById(R.id.list);
        mConferimenti = DataManager.getInstance().readAllConferimenti(getActivity());
        mAdapter = new AdapterConferimenti(getActivity(), R.layout.cell_conferimento, mConferimenti);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);

    }

    /**
     * The hosting activity must implement ConferimentoSelectListener, or the cast throws a
     * ClassCastException; the position indexes mConferimenti because that list backs the adapter.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ((ConferimentoSelectListener) getActivity()).onConferimentoChange(mConferimenti.get(position));
    }

}
