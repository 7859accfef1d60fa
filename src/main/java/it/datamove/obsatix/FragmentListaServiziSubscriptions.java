/*
 * Shows the push-notification subscriptions for this device's token as one list split into
 * sections, and lets the user remove one. Each resume reloads the list with two chained requests:
 * execution subscriptions first, then changes subscriptions. Both results go into one list. When
 * the second request succeeds, that list is turned into a fresh adapter with a header row before
 * each run of one subscription class. A row's remove button calls onServizioSubscriptionRemove,
 * which shows a non-cancelable progress dialog and sends the matching unsubscribe request. Once
 * the user closes the result alert, the list is reloaded.
 */
package it.datamove.obsatix;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import it.datamove.differenziatisdk.ServiceInterface;
import it.datamove.differenziatisdk.models.ServizioChangesSubscription;
import it.datamove.differenziatisdk.models.ServizioExecutionSubscription;
import it.datamove.differenziatisdk.models.ServizioSubscription;
import it.datamove.differenziatisdk.network.RunnableResponse;

import java.util.ArrayList;
import java.util.TreeSet;

public class FragmentListaServiziSubscriptions extends Fragment implements ServizioSubscriptionRemoveListener {
    private ListView mList;
    /**
     * Combined result of the latest load that reached its execution step: execution subscriptions
     * followed by changes subscriptions. It stays null until a load gets that far.
     */
    private ArrayList<ServizioSubscription> mItems;
    private AdapterServiziSubscriptions mAdapter;
    /**
     * The progress dialog currently shown, or null; showProgressDialog and dismissProgressDialog
     * keep at most one referenced here.
     */
    private AlertDialog mProgressDialog;
    /**
     * Status line for the no-token, empty and error cases; it is emptied at the start of each
     * load.
     */
    private TextView mMessage;

    public static Fragment newInstance() {
        return new FragmentListaServiziSubscriptions();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the fragment's onCreateOptionsMenu is not called, so the info menu item
        // would not appear.
        this.setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated layout must contain the list, message and progressBar2 views that are
        // looked up later.
        return inflater.inflate(R.layout.fragment_lista_news, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mList = view.findViewById(R.id.list);
        mMessage = view.findViewById(R.id.message);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume picks up subscriptions changed while the fragment was not
        // visible, including after a removal elsewhere.
        this.updateSubscriptions();
    }

    /**
     * Clears the shown rows and then starts the two-request load. Results arrive later in the
     * listeners, which check that the fragment still has an activity or view before touching the
     * UI.
     */
    private void updateSubscriptions() {
        if (this.mAdapter != null) {
            if (this.mItems != null) {
                this.mItems.clear();
            }
            // Rows are emptied before the request so the old list is not shown while the new one
            // loads. The adapter's clear does not notify, hence the explicit call.
            this.mAdapter.clear();
            this.mAdapter.notifyDataSetChanged();
        }
        this.mMessage.setText("");
        if (this.getView() != null && this.getView().findViewById(R.id.progressBar2) != null) {
            this.getView().findViewById(R.id.progressBar2).setVisibility(View.VISIBLE);
        }

        // Subscriptions are looked up by the push token, so without one there is nothing to
        // request and the load stops with a message.
        final String token = NotificationService.getLastToken(this.getActivity());
        if (token == null) {
            if (this.getView() != null && this.getView().findViewById(R.id.progressBar2) != null) {
                this.getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
            }
            this.mMessage.setText("Le notifiche push non sono attivate");
            return;
        }

        // The list of this load. A newer load puts its own list in mItems, so a change answer of
        // this one still pending is not added to it.
        final ArrayList<ServizioSubscription> items = new ArrayList<>();

        // Second step of the load. It runs only from executionListener's success, so items
        // already holds the execution subscriptions.
        RunnableResponse changesListener = new RunnableResponse<ArrayList<ServizioChangesSubscription>>() {
            @Override
            public void success(final ArrayList<ServizioChangesSubscription> changes) {
                super.success(changes);
                // The answer can arrive after the fragment has left its activity. The new adapter
                // needs that activity as context, so processing stops there.
                if (FragmentListaServiziSubscriptions.this.getActivity() == null) return;
                if (FragmentListaServiziSubscriptions.this.getView() != null &&
                        FragmentListaServiziSubscriptions.this.getView().findViewById(R.id.progressBar2) != null) {
                    FragmentListaServiziSubscriptions.this.getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
                }
                // items is the same list object as mItems unless a newer load has already replaced
                // mItems.
                items.addAll(changes);
                // An empty combined list only sets the message; otherwise a new adapter is built
                // from scratch on every load instead of refilling the old one.
                if (FragmentListaServiziSubscriptions.this.mItems.size() == 0) {
                    FragmentListaServiziSubscriptions.this.mMessage.setText("Nessuna sottoscrizione");
                } else {
                    mAdapter = new AdapterServiziSubscriptions(getActivity());
                    // Items arrive grouped with executions first, so a header is added each time
                    // the class changes. Example: two executions and one change give row 0 header,
                    // rows 1 and 2 executions, row 3 header, row 4 change, and five rows in all.
                    Class lastClass = null;
                    for (int i = 0; i < FragmentListaServiziSubscriptions.this.mItems.size(); i++) {
                        ServizioSubscription item = FragmentListaServiziSubscriptions.this.mItems.get(i);

                        if (lastClass != item.getClass()) {
                            if (item.getClass() == ServizioExecutionSubscription.class) {
                                FragmentListaServiziSubscriptions.this.mAdapter.addSectionHeaderItem("Esecuzione servizi");
                            } else if (item.getClass() == ServizioChangesSubscription.class) {
                                FragmentListaServiziSubscriptions.this.mAdapter.addSectionHeaderItem("Variazione servizi");
                            }
                            lastClass = item.getClass();
                        }
                        FragmentListaServiziSubscriptions.this.mAdapter.addItem(item);
                    }
                    // Setting the new adapter on the list, rather than notifying the old one, is
                    // what puts the new rows on screen.
                    FragmentListaServiziSubscriptions.this.mList.setAdapter(mAdapter);
                }
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                if (FragmentListaServiziSubscriptions.this.getView() != null &&
                        FragmentListaServiziSubscriptions.this.getView().findViewById(R.id.progressBar2) != null) {
                    FragmentListaServiziSubscriptions.this.getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
                }
                super.failure(errorCode, errorMessage);
                // On failure no rows are built; the executions already collected are dropped and
                // the server's message is shown instead.
                FragmentListaServiziSubscriptions.this.mItems.clear();
                FragmentListaServiziSubscriptions.this.mMessage.setText(errorMessage);
            }
        };

        RunnableResponse executionListener = new RunnableResponse<ArrayList<ServizioExecutionSubscription>>() {
            @Override
            public void success(final ArrayList<ServizioExecutionSubscription> subscriptions) {
                super.success(subscriptions);
                // Publishing items here, before the changes request starts, lets the second
                // listener reach the same list through mItems.
                FragmentListaServiziSubscriptions.this.mItems = items;
                FragmentListaServiziSubscriptions.this.mItems.addAll(subscriptions);
                // The changes request starts only from this success, so when the execution request
                // fails the second request is never sent.
                ServiceInterface.changesSubscriptions(FragmentListaServiziSubscriptions.this.getActivity(), token, changesListener);
            }

            @Override
            public void failure(int errorCode, String errorMessage) {
                if (FragmentListaServiziSubscriptions.this.getView() != null &&
                        FragmentListaServiziSubscriptions.this.getView().findViewById(R.id.progressBar2) != null) {
                    FragmentListaServiziSubscriptions.this.getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);
                }
                super.failure(errorCode, errorMessage);
                // mItems is still null here if no earlier load reached its execution step.
                if (FragmentListaServiziSubscriptions.this.mItems != null) {
                    FragmentListaServiziSubscriptions.this.mItems.clear();
                }
                FragmentListaServiziSubscriptions.this.mMessage.setText(errorMessage);
            }
        };

        ServiceInterface.executionSubscriptions(this.getActivity(), token, executionListener);
    }

    @Override
    public void onServizioSubscriptionRemove(final ServizioSubscription servizioSubscription) {
        // The token is read again because it may have changed since the list was loaded.
        String lastToken = NotificationService.getLastToken(this.getActivity());
        if (lastToken == null) {
            FragmentListaServiziSubscriptions.this.showAlertDialog("Errore", "Le notifiche push non sono attivate", null);
        } else {
            RunnableResponse unsubscribeListener = new RunnableResponse<Void>() {
                @Override
                public void success(Void o) {
                    super.success(o);
                    if (FragmentListaServiziSubscriptions.this.getActivity() == null) return;
                    FragmentListaServiziSubscriptions.this.dismissProgressDialog();
                    // The list is reloaded only when the alert is closed, by OK or by cancel, so
                    // the user sees the outcome first.
                    FragmentListaServiziSubscriptions.this.showAlertDialog("Servizi", "Sottoscrizione eliminata", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            FragmentListaServiziSubscriptions.this.updateSubscriptions();
                        }
                    });
                }

                @Override
                public void failure(int errorCode, String errorMessage) {
                    super.failure(errorCode, errorMessage);
                    // Failure also reloads after the alert, since the server state may differ from
                    // the shown list either way.
                    if (FragmentListaServiziSubscriptions.this.getActivity() == null) return;
                    FragmentListaServiziSubscriptions.this.dismissProgressDialog();
                    FragmentListaServiziSubscriptions.this.showAlertDialog("Errore", errorMessage, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int i) {
                            FragmentListaServiziSubscriptions.this.updateSubscriptions();
                        }
                    });
                }
            };

            // The dialog is shown before the request and is closed only by dismissProgressDialog
            // in one of the listener's callbacks.
            showProgressDialog(R.layout.alert_progress, "Eliminazione sottoscrizione in corso...");
            // The exact runtime class picks the endpoint; the subscription's Id is sent together
            // with the current token.
            if (servizioSubscription.getClass() == ServizioExecutionSubscription.class) {
                ServiceInterface.executionUnsubscribe(this.getActivity(), lastToken, servizioSubscription.Id, unsubscribeListener);
            } else if (servizioSubscription.getClass() == ServizioChangesSubscription.class) {
                ServiceInterface.changesUnsubscribe(this.getActivity(), lastToken, servizioSubscription.Id, unsubscribeListener);
            }
        }
    }

    /**
     * Closes any earlier progress dialog first, so an older one is not left open without a
     * reference.
     */
    private void showProgressDialog(int layout, String message) {
        dismissProgressDialog();
        View view = getActivity().getLayoutInflater().inflate(layout, null);
        TextView text = view.findViewById(R.id.message);
        text.setText(message);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(view);
        // Not cancelable, so back or an outside tap cannot close it; only dismissProgressDialog
        // does.
        alertDialogBuilder.setCancelable(false);
        mProgressDialog = alertDialogBuilder.create();
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Cancelling by back or an outside tap runs the same listener as OK, with button index 0.
     * Callers therefore get one callback for either way of closing, and a null listener means
     * nothing runs.
     */
    private void showAlertDialog(String title, String message, final DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getActivity());
        alertDialogBuilder.setTitle(title).setMessage(message).setCancelable(true).setPositiveButton("Ok", onClickListener).setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (onClickListener != null) {
                    onClickListener.onClick(dialog, 0);
                }
            }
        }).create().show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_registrazione, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_info) {
            // The WebView is loaded only after the dialog is shown; the page is an asset bundled
            // with the app.
            WebView web = (WebView) getActivity().getLayoutInflater().inflate(R.layout.inc_webview, null);
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
            alertDialogBuilder.setTitle("Informazioni").setView(web).setCancelable(true);
            alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                }
            });

            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
            web.loadUrl("file:///android_asset/eula_sottoscrizioni.html");
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Flat list that mixes subscription rows and section headers. Every position has an entry in
     * both mItems and mHeaders, and sectionHeader holds the positions that are headers.
     */
    private class AdapterServiziSubscriptions extends BaseAdapter {
        private static final int TYPE_ITEM = 0;
        private static final int TYPE_SEPARATOR = 1;

        private static final int mResource = R.layout.cell_news_subscription;
        private ArrayList<ServizioSubscription> mItems = new ArrayList<>();
        private ArrayList<String> mHeaders = new ArrayList<>();
        private TreeSet<Integer> sectionHeader = new TreeSet<>();
        private final Context mContext;
        private LayoutInflater mInflater;

        public AdapterServiziSubscriptions(final Context context) {
            mContext = context;
            mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void addItem(final ServizioSubscription item) {
            this.mItems.add(item);
            // An empty header text keeps mHeaders the same length as mItems for ordinary rows.
            this.mHeaders.add("");
            notifyDataSetChanged();
        }

        public void addSectionHeaderItem(final String item) {
            // A blank placeholder keeps mItems the same length as mHeaders, so one position
            // indexes both lists.
            this.mItems.add(new ServizioSubscription());
            this.mHeaders.add(item);
            // The header's position is the index just appended, for example 3 when three rows
            // already exist.
            sectionHeader.add(this.mItems.size() - 1);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            // With two view types, ListView only passes back a recycled row of the same kind, so
            // the holder found in its tag has the views this type needs.
            return sectionHeader.contains(position) ? TYPE_SEPARATOR : TYPE_ITEM;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        @Override
        public ServizioSubscription getItem(int position) {
            return mItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View row;
            AdapterServiziSubscriptions.ViewHolder holder = null;
            int type = getItemViewType(position);
            String text = null;

            if (convertView == null) {
                holder = new AdapterServiziSubscriptions.ViewHolder();
                switch (type) {
                    case TYPE_ITEM:
                        row = mInflater.inflate(mResource, null);
                        holder.textView = row.findViewById(R.id.descrizione);
                        holder.button = row.findViewById(R.id.buttonRemove);
                        break;
                    case TYPE_SEPARATOR:
                        row = mInflater.inflate(R.layout.header_list_subscriptions, null);
                        holder.textView = row.findViewById(R.id.textSeparator);
                        break;
                    default:
                        row = null;
                        break;
                }
                row.setTag(holder);
            } else {
                holder = (AdapterServiziSubscriptions.ViewHolder) convertView.getTag();
                row = convertView;
            }

            switch (type) {
                case TYPE_ITEM:
                    text = formatText(mItems.get(position));
                    // The listener is set again on every bind because a recycled row may have
                    // shown another position; it reads the item at click time.
                    holder.button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FragmentListaServiziSubscriptions.this.onServizioSubscriptionRemove(mItems.get(position));
                        }
                    });
                    break;
                case TYPE_SEPARATOR:
                    text = mHeaders.get(position);
                    break;
            }

            holder.textView.setText(text);
            return row;
        }

        /**
         * Builds one line per field, using - for a null or empty value, then trims the final
         * newline.
         */
        private String formatText(ServizioSubscription r) {
            String text = "";
            if (r instanceof ServizioExecutionSubscription) {
                ServizioExecutionSubscription item = (ServizioExecutionSubscription) r;

                text += "Comune: " +
                        ((item.Cliente != null && item.Cliente.length() > 0) ? item.Cliente : "-") +
                        "\n";
                text += "Via: " +
                        ((item.Via != null && item.Via.length() > 0) ? item.Via : "-") +
                        "\n";
                text += "Servizio: " +
                        ((item.Servizio != null && item.Servizio.length() > 0) ? item.Servizio : "-") +
                        "\n";
                // Reminder values 1 and 2 stand for fixed times; any other value is shown as a
                // number of hours, so 24 gives "Preavviso: 24 ore".
                if (item.Reminder == 1) {
                    text += "Preavviso: 12:30" + "\n";
                } else if (item.Reminder == 2) {
                    text += "Preavviso: 18:30" + "\n";
                } else {
                    text += "Preavviso: " + item.Reminder + " ore " + "\n";
                }
            } else if (r instanceof ServizioChangesSubscription) {
                ServizioChangesSubscription item = (ServizioChangesSubscription) r;

                text += "Comune: " +
                        ((item.Cliente != null && item.Cliente.length() > 0) ? item.Cliente : "-") +
                        "\n";
                text += "Via: " +
                        ((item.Via != null && item.Via.length() > 0) ? item.Via : "-") +
                        "\n";
                text += "Servizio: " +
                        ((item.Servizio != null && item.Servizio.length() > 0) ? item.Servizio : "-") +
                        "\n";
            } else {
                // Header placeholders are plain ServizioSubscription objects and would land here,
                // but header rows take their text from mHeaders instead.
                text = "-";
            }
            text = text.trim();
            return text;
        }

        /**
         * Does not notify the list; the caller does so after clearing.
         */
        public void clear() {
            this.mItems.clear();
            this.mHeaders.clear();
            this.sectionHeader.clear();
        }

        class ViewHolder {
            TextView textView;
            ImageButton button;
        }
    }

}
