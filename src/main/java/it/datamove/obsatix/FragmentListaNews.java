/*
 * Loads the news list from the service, keeps the items meant for one client, and opens a detail
 * screen for the tapped item. newInstance puts the client id and color into the arguments, and
 * onCreate reads them. onViewCreated shows the progress bar and starts the request. The callback
 * filters the result into mItems, records the first item's date in preferences, and binds
 * AdapterNews; onItemClick reads from the same mItems.
 */
package it.datamove.obsatix;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import it.datamove.obsatix.cells.CellNews;
import it.datamove.differenziatisdk.ServiceInterface;
import it.datamove.differenziatisdk.models.News;
import it.datamove.differenziatisdk.network.RunnableResponse;
import it.pelnorel.preferences.PreferencesManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FragmentListaNews extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * -1 means no client, and then every news item is shown.
     */
    private int mIDCliente = -1;

    private ListView mList;
    private ArrayList<News> mItems;
    private AdapterNews mAdapter;
    private int mBaseColor;

    private TextView mMessage;
    /**
     * The pattern carries no time zone, so parsed dates are read in the device's default zone.
     */
    static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");


    public static Fragment newInstance(int idcliente, int color) {
        Fragment ret = new FragmentListaNews();

        Bundle args = new Bundle();
        args.putInt("IDC", idcliente);
        args.putInt("COLOR", color);

        ret.setArguments(args);

        return ret;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIDCliente = getArguments().getInt("IDC", -1);
        mBaseColor = getArguments().getInt("COLOR");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_lista_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mList = view.findViewById(R.id.list);
        mList.setOnItemClickListener(this);
        mMessage = view.findViewById(R.id.message);

        if(getView() != null && getView().findViewById(R.id.progressBar2) != null)
            getView().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);

        // The request asks for all news of AppConsts.IDENTE; the per-client choice is made
        // afterwards in the callback.
        ServiceInterface.news(getActivity(), AppConsts.IDENTE, new RunnableResponse<ArrayList<News>>() {
            @Override
            public void success(ArrayList<News> value) {
                super.success(value);
                // Stops when the fragment is no longer attached, since the code below needs the
                // activity and its views.
                if (getActivity() == null) return;

                if(getView() != null && getView().findViewById(R.id.progressBar2) != null)
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);

                // News without a client list are shown to every client
                mItems = new ArrayList<>();
                for(News n : value) {
                    // With mIDCliente 5, an item whose Clienti holds other ids is kept only if
                    // n.contains(5) returns true.
                    if(mIDCliente == -1 || n.Clienti == null || n.Clienti.size() == 0 || n.contains(mIDCliente))
                        mItems.add(n);
                }

                if(mItems.size() == 0) {
                    mMessage.setText("Nessuna news disponibile");
                } else {
                    // Stores the first item's date as whole seconds since the epoch, under key
                    // "lastnews" in the preferences named after the package plus "_profile". A
                    // date that fails to parse is only logged, and the list is still shown.
                    try {
                        Date d = df.parse(mItems.get(0).Data);
                        PreferencesManager.writeInt(getActivity(), getActivity().getPackageName() + "_profile", "lastnews",
                                (int) (d.getTime() / 1000));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mAdapter = new AdapterNews(getActivity(), mItems);
                    mList.setAdapter(mAdapter);
                }
            }

            @Override
            public void failure(int code, String message) {
                super.failure(code, message);
                if(getView() != null && getView().findViewById(R.id.progressBar2) != null)
                    getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);

                // The service's own message is shown in place of the list.
                mMessage.setText(message);
            }

        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Intent intent = new Intent();
        intent.setClass(getActivity(), ActivityDettaglioNews.class);
        // The list position indexes mItems, which is also the adapter's data.
        intent.putExtra("NEWS", mItems.get(position));

        startActivity(intent);

    }

    // --- ADAPTER ---

    private class AdapterNews extends ArrayAdapter<News> {

        private int mResource = R.layout.cell_news;
        private final Context mContext;

        public AdapterNews(Context context, List<News> items) {
            super(context, R.layout.cell_news, items);
            mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Cells passed back for reuse come only from this adapter, so they are CellNews.
            CellNews ret = (CellNews) convertView;
            if(ret == null) {
                ret = new CellNews(mContext, null, mResource, mBaseColor);
            }

            ret.setItem(getItem(position));

            return ret;
        }
    }
}
