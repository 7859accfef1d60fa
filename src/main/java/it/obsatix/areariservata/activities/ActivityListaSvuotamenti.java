/*
 * Lists the emptying events of one utenza page by page, filtered by a year spinner and a month
 * spinner. A spinner selection resets paging, clears mItems and calls getItems; scrolling until
 * the last loaded row is fully visible calls getItems for the next page. mItems is the very list
 * the adapter draws. mPage holds the last loaded page, or -1 once the final page is in, and
 * isLoading keeps requests from overlapping. onCreate sends no request itself; loading starts from
 * the spinners' selection callbacks.
 */
package it.obsatix.areariservata.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import it.datamove.differenziatisdk.network.RunnableResponse;
import it.obsatix.areariservata.ItemClickListener;
import it.obsatix.areariservata.R;
import it.obsatix.areariservata.ServiceInterface;
import it.obsatix.areariservata.SessionManager;
import it.obsatix.areariservata.models.SvuotamentiDettaglioResponse;
import it.obsatix.areariservata.models.Svuotamento;
import it.obsatix.areariservata.models.TokenResponse;
import it.obsatix.areariservata.models.Utenza;

import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ActivityListaSvuotamenti extends AppCompatActivity {

    private static final String TAG = ActivityListaSvuotamenti.class.getSimpleName();
    public static final String ARG_UTENZA = "utenza";
    /**
     * Page size sent with every request.
     */
    private static final Integer MAX_ITEMS = 50;

    private AdapterSvuotamenti adapter;
    private RecyclerView recyclerView;
    private View labelNoData;
    private TextView labelSvuotamenti;
    private int mBaseColor;
    private TokenResponse mTokenResponse;
    private Utenza mUtenza;
    private AppCompatSpinner anno;
    private AppCompatSpinner mese;
    /**
     * 0 before any page is loaded (so page 1 is asked for next), then the server's page number,
     * and -1 once the last page has been received.
     */
    private int mPage;
    private ArrayList<Svuotamento> mItems;
    /**
     * True from the start of a request until either callback ends it; getItems refuses to start
     * another while it is set.
     */
    private boolean isLoading;
    private ProgressDialog mProgressDialog;

    /**
     * Fields are set here, before onCreate, so mItems already exists when the adapter is built
     * around it.
     */
    public ActivityListaSvuotamenti() {
        mItems = new ArrayList<>();
        mPage = 0;
        isLoading = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setSubtitle(R.string.lista_svuotamenti);

        mBaseColor = getResources().getColor(R.color.areaRiservataColor);
        ab.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        ab.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_lista_svuotamenti);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        Bundle bundle = getIntent().getExtras();
        mUtenza = (Utenza) bundle.getSerializable(ARG_UTENZA);

        mTokenResponse = SessionManager.readSession(this);
        if (mTokenResponse == null) { finish(); return; }

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.list);
        labelNoData = findViewById(R.id.label_nodata);
        labelSvuotamenti = findViewById(R.id.label_svuotamenti);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter is given mItems itself, so items appended in the success callback show after
        // notifyDataSetChanged.
        adapter = new AdapterSvuotamenti(this, mItems);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        anno = findViewById(R.id.anno);
        ArrayList<CharSequence> spinnerArrayAnno = new ArrayList<>();
        int currentYear = Calendar.getInstance().get(Calendar.YEAR);
        // Position 0 of both spinners means no filter and is sent as null.
        spinnerArrayAnno.add("tutti");
        // Adds the current year and the nine before it, ten years in all, newest first.
        for(int i = currentYear; i > currentYear - 10; --i) spinnerArrayAnno.add(String.valueOf(i));
        ArrayAdapter<CharSequence> spinnerArrayAdapterAnno = new ArrayAdapter<>(this, R.layout.spinner_item, spinnerArrayAnno);
        spinnerArrayAdapterAnno.setDropDownViewResource(R.layout.spinner_item);
        anno.setAdapter(spinnerArrayAdapterAnno);
        anno.setOnItemSelectedListener(mOnSpinnerItemSelected);

        mese = findViewById(R.id.mese);
        List<String> spinnerArrayMesi = new ArrayList<>();
        spinnerArrayMesi.add("tutti");
        // Month names in the default locale follow "tutti", so the first month sits at position 1;
        // getItems sends that position as the month number.
        spinnerArrayMesi.addAll(Arrays.asList(new DateFormatSymbols().getMonths()));
        ArrayAdapter<String> spinnerArrayAdapterMesi = new ArrayAdapter<>(this, R.layout.spinner_item, spinnerArrayMesi);
        spinnerArrayAdapterMesi.setDropDownViewResource(R.layout.spinner_item);
        mese.setAdapter(spinnerArrayAdapterMesi);
        mese.setOnItemSelectedListener(mOnSpinnerItemSelected);

        initScrollListener();
    }

    private void initScrollListener() {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // Loads more when the last fully visible row is the last loaded item. With an
                // empty list both sides are -1 (RecyclerView.NO_POSITION), so a scroll callback
                // then also asks for a page; getItems ignores it once mPage is -1 or while a load
                // runs.
                if (!isLoading && linearLayoutManager != null && linearLayoutManager.findLastCompletelyVisibleItemPosition() == mItems.size() - 1) {
                    getItems();
                }
            }
        });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A load still running when the screen goes (rotated or closed) takes its progress dialog
        // with it; its callbacks then find the screen destroyed and stop.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }


    /**
     * One listener serves both spinners and tells them apart by view id; any other source returns
     * before touching the list.
     */
    private AdapterView.OnItemSelectedListener mOnSpinnerItemSelected = new AdapterView.OnItemSelectedListener() {
        @Override
        public synchronized void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

            if (parent.getId() == R.id.anno) {
                // A year change puts the month back to "tutti". The -1 tag marks that change as
                // made by code, so the month callback it fires does not start a second reload.
                if (mese.getSelectedItemPosition() != 0) {
                    mese.setTag(-1);
                    mese.setSelection(0, true);
                }
                // A month can be picked only once a specific year is chosen.
                mese.setEnabled(anno.getSelectedItemPosition() != 0);
            }
            else if (parent.getId() == R.id.mese) {
                // Consumes the marker set by a year change: resets the tag to 0 and skips the
                // reload, since the year branch already did it.
                if (Integer.valueOf(-1).equals(mese.getTag())) {
                    mese.setTag(0);
                    return;
                }
            }

            else return;

            // A new filter starts again from page 1 with an empty list, and the count label is
            // hidden until a response with a positive total arrives.
            mPage = 0;
            mItems.clear();
            labelSvuotamenti.setVisibility(View.GONE);

            adapter.notifyDataSetChanged();
            getItems();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {}
    };

    /**
     * Fetches the page after mPage with the current spinner filters and appends it to mItems.
     * Calls made while a load is running or after the last page return at once.
     */
    private synchronized void getItems() {
        if (mPage == -1 || isLoading) {
            return;
        }
        isLoading = true;

        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Operazione in corso");
        pd.setCancelable(false);
        pd.show();
        mProgressDialog = pd;

        // Year position 0 becomes null. Any other position is parsed from its label, which is
        // always a year string built in onCreate.
        Integer annoSel = anno.getSelectedItemPosition() == 0 ? null : Integer.parseInt(anno.getSelectedItem().toString());
        // The month's spinner position equals its month number, 1 to 12, because "tutti" takes
        // position 0.
        Integer meseSel = mese.getSelectedItemPosition() == 0 ? null : mese.getSelectedItemPosition();

        ServiceInterface.svuotamentiDettaglio(this, mTokenResponse, mUtenza.getUtenzaId(), annoSel, meseSel, mPage + 1, MAX_ITEMS, new RunnableResponse<SvuotamentiDettaglioResponse>() {
            @Override
            public void success(SvuotamentiDettaglioResponse data) {
                super.success(data);
                if (isDestroyed()) {
                    return;
                }

                // The total is shown only when positive; with zero the label stays hidden, as the
                // filter reset left it.
                int count = data.getPaging().getElementiTotali();
                if (count > 0)  {
                    labelSvuotamenti.setText(getResources().getQuantityString(R.plurals.svuotamenti_trovati, count, count));
                    labelSvuotamenti.setVisibility(View.VISIBLE);
                }

                // Appends rather than replaces, so pages accumulate until the next filter change
                // clears mItems.
                mItems.addAll(data.getData());
                adapter.notifyDataSetChanged();

                // With pagineTotali 3, loading page 3 sets mPage to -1, which stops further
                // requests until a filter change resets it to 0.
                mPage = data.getPaging().getNumeroPagina();
                if (mPage == data.getPaging().getPagineTotali()) { mPage = -1; }
                pd.dismiss();
                isLoading = false;

                // The no-data label shows only when the list is still empty after a successful
                // load.
                labelNoData.setVisibility(mItems.size() != 0 ? View.INVISIBLE : View.VISIBLE);
            }

            @Override
            public void failure(int responseCode, String errorMessage) {
                super.failure(responseCode, errorMessage);
                if (isDestroyed()) {
                    return;
                }
                showDialog("Errore", errorMessage);
                pd.dismiss();
                // mPage is left unchanged on failure, so the next scroll to the end requests the
                // same page again.
                isLoading = false;
            }
        });
    }

    /**
     * Builds a one-button alert; the OK button has no listener, so pressing it only closes the
     * dialog.
     */
    private void showDialog(String title, String text) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(text);
        builder.setPositiveButton(
                "OK",
                null);
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Adapter over mItems with two row kinds: a loaded event, or a loading placeholder for null
     * entries.
     */
    private class AdapterSvuotamenti extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int VIEW_TYPE_ITEM = 0;
        private final int VIEW_TYPE_LOADING = 1;

        private final LayoutInflater mInflater;
        private final ArrayList<Svuotamento> mData;
        private ItemClickListener mClickListener;
        /**
         * df parses the server's timestamp text, and dfOut renders it as day/month/year with hours
         * and minutes; both use the default locale and time zone.
         */
        private SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        private SimpleDateFormat dfOut = new SimpleDateFormat("dd/MM/yyyy HH:mm");

        public AdapterSvuotamenti(Context context, ArrayList<Svuotamento> items) {
            mInflater = LayoutInflater.from(context);
            mData = items == null ? new ArrayList<Svuotamento>() : items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // VIEW_TYPE_ITEM inflates an event row; any other type gets the loading layout.
            if (viewType == VIEW_TYPE_ITEM) {
                View view = mInflater.inflate(R.layout.row_svuotamento, parent, false);
                return new ActivityListaSvuotamenti.AdapterSvuotamenti.ItemViewHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_loading, parent, false);
                return new AdapterSvuotamenti.LoadingViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

            if (viewHolder instanceof ActivityListaSvuotamenti.AdapterSvuotamenti.ItemViewHolder) {
                populateItemRows((ActivityListaSvuotamenti.AdapterSvuotamenti.ItemViewHolder) viewHolder, position);
            } else if (viewHolder instanceof AdapterSvuotamenti.LoadingViewHolder) {
                showLoadingView((AdapterSvuotamenti.LoadingViewHolder) viewHolder, position);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Reads the activity's mItems rather than mData; they are the same list here because
            // the adapter was built with mItems. A null entry is drawn as a loading row.
            return mItems.get(position) == null ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM;
        }

        @Override
        public int getItemCount() {
            return mData.size();
        }

        Svuotamento getItem(int id) {
            return mData.get(id);
        }

        void setClickListener(ItemClickListener itemClickListener) {
            this.mClickListener = itemClickListener;
        }

        public void setItems(ArrayList<Svuotamento> items) {
            mData.clear();
            mData.addAll(items);
        }

        /**
         * Binds nothing, so the loading layout is shown exactly as inflated.
         */
        private void showLoadingView(AdapterSvuotamenti.LoadingViewHolder viewHolder, int position) {
        }

        private class LoadingViewHolder extends RecyclerView.ViewHolder {
            ProgressBar progressBar;

            public LoadingViewHolder(View itemView) {
                super(itemView);
                progressBar = itemView.findViewById(R.id.progressBar);
            }
        }

        /**
         * Fills an event row: formatted date, container, volume with or without weight, and serial
         * number.
         */
        private void populateItemRows(AdapterSvuotamenti.ItemViewHolder viewHolder, int position) {
            Svuotamento svuotamento = mData.get(position);

            Date date;
            String strDate = "";
            try {
                // If the timestamp cannot be parsed, strDate stays empty and the row shows no
                // date.
                date = df.parse(svuotamento.getData());
                strDate = dfOut.format(date);
            } catch (ParseException e) {
            }

            viewHolder.data.setText(strDate);
            viewHolder.descrizione.setText(svuotamento.getContenitore());
            // A weight of 0 shows the volume alone. Otherwise both are shown with Italian
            // formatting: volume 120 and weight 3.456 give "Volume in litri: 120 - Peso in Kg:
            // 3,46".
            if (svuotamento.getPeso() == 0) {
                viewHolder.dettaglio.setText(String.format(Locale.ITALIAN, "Volume in litri: %.0f", svuotamento.getVolume()));
            }
            else {
                viewHolder.dettaglio.setText(String.format(Locale.ITALIAN, "Volume in litri: %.0f - Peso in Kg: %.2f", svuotamento.getVolume(), svuotamento.getPeso()));
            }
            viewHolder.matricola.setText(String.format(Locale.ITALIAN, "Matricola: %s", svuotamento.getMatricola()));
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            TextView data;
            TextView descrizione;
            TextView dettaglio;
            TextView matricola;

            public ItemViewHolder(View itemView) {
                super(itemView);

                data = itemView.findViewById(R.id.data);
                descrizione = itemView.findViewById(R.id.descrizione);
                dettaglio = itemView.findViewById(R.id.dettaglio);
                matricola = itemView.findViewById(R.id.matricola);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the list is being
                // refreshed; the listener receives that value unchanged.
                if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
            }
        }
    }
}
