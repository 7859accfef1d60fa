/*
 * Lists the streets of one client, read through DataManager, and hands the tapped one to the
 * hosting activity through ViaSelectListener. A search field in the options menu filters the
 * streets by case-insensitive substring of their name into a second list with its own adapter. The
 * list view is switched between the full adapter and the filtered one, and a click reads the item
 * from whichever adapter is set at that moment.
 */
package it.datamove.obsatix;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import it.datamove.obsatix.cells.CellVia;
import it.datamove.obsatix.realmobjects.Via;

import java.util.ArrayList;
import java.util.List;

public class FragmentListaVie extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Full list, loaded once in onViewCreated; mVieFiltrate holds the current search matches and
     * is refilled on each query.
     */
    private List<Via> mVie;
    private List<Via> mVieFiltrate;
    private ListView mList;
    private int mIDCliente;
    private AdapterVia mAdapter;
    private AdapterVia mAdapterFiltrato;
    private int mBaseColor;

    public static Fragment newInstance(int idCliente, int baseColor) {
        FragmentListaVie ris = new FragmentListaVie();
        Bundle bundle = new Bundle();
        bundle.putInt("IDC", idCliente);
        bundle.putInt("COLOR", baseColor);
        ris.setArguments(bundle);
        return ris;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The client id is -1 when none was passed, and the colour defaults to 0.
        this.mIDCliente = getArguments().getInt("IDC", -1);
        this.mBaseColor = getArguments().getInt("COLOR");
        // Needed for onCreateOptionsMenu to be called, so the search field appears.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_aree, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.title)).setText(getContext().getString(R.string.seleziona_via));
        mList = view.findViewById(R.id.list);
        // The boolean passed to readVie depends only on whether the hosting activity's class is
        // named ActivityCalendario.
        if (this.getActivity().getClass().getSimpleName().equals("ActivityCalendario")) {
            mVie = DataManager.getInstance().readVie(getActivity(), mIDCliente, true);
        } else {
            mVie = DataManager.getInstance().readVie(getActivity(), mIDCliente, false);
        }
        mAdapter = new AdapterVia(getActivity(), mVie);
        mList.setAdapter(mAdapter);
        mList.setOnItemClickListener(this);
        mVieFiltrate = new ArrayList<>();
        // The filtered adapter wraps mVieFiltrate, so refilling that list and notifying updates
        // the filtered view without creating a new adapter.
        mAdapterFiltrato = new AdapterVia(getActivity(), mVieFiltrate);
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reading through the list's current adapter gives the filtered item at this position
        // while a search is active. The activity must implement ViaSelectListener, or the cast
        // fails.
        Via via = (Via) mList.getAdapter().getItem(position);
        ((ViaSelectListener) getActivity()).onViaChange(via);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_dovelobutto, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                filterVie(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                filterVie(s);
                return false;
            }
        });
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // Closing the search passes null, which restores the full list.
                filterVie(null);
                return false;
            }
        });
    }

    // Filtra le vie per nome; con filtro vuoto torna all'elenco completo
    private void filterVie(String filter) {
        // Both sides are lowercased, so "Ma" becomes "ma" and matches "Via Roma". The adapter is
        // swapped only when a different one is currently set.
        if (filter != null && filter.length() != 0) {
            filter = filter.toLowerCase();
            if (mList.getAdapter() != mAdapterFiltrato) {
                mList.setAdapter(mAdapterFiltrato);
            }
            mVieFiltrate.clear();
            for (Via v : mVie) {
                if (v.getNome().toLowerCase().contains(filter)) {
                    mVieFiltrate.add(v);
                }
            }
        } else {
            mVieFiltrate.clear();
            if (mList.getAdapter() != mAdapter) {
                mList.setAdapter(mAdapter);
            }
        }
        // Notifying after the clear as well keeps the filtered adapter in step with its emptied
        // list for the next time it is set.
        mAdapterFiltrato.notifyDataSetChanged();
    }

    private class AdapterVia extends ArrayAdapter<Via> {
        private int mResource = R.layout.cell_rifiuto;
        private final Context mContext;

        public AdapterVia(Context context, List<Via> objects) {
            super(context, R.layout.cell_rifiuto, objects);
            mContext = context;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are reused by casting convertView, since each row this adapter creates is a
            // CellVia built with mBaseColor.
            CellVia r = (CellVia) convertView;
            if (r == null) {
                r = new CellVia(mContext, null, mResource, mBaseColor);
            }
            r.setItem(this.getItem(position));
            return r;
        }
    }

}
