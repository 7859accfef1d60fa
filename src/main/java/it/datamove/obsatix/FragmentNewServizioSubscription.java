/*
 * Form that subscribes this device to notifications for chosen services on one street of one
 * customer. It restores the saved customer and street, fetches the services offered there, lists
 * them as checkboxes, and sends the ticked ones together with the chosen type and reminder. The
 * fetch callback, the click and radio listeners and updateGUI all share the selection fields.
 * updateGUI redraws from those fields and clears the dependent choices whenever the customer or
 * street is gone. The hosting activity must implement NewServizioSubscriptionListener, because it
 * picks the customer or street and returns the result through updateCliente and updateVia.
 */
package it.datamove.obsatix;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import it.datamove.obsatix.realmobjects.Via;
import it.datamove.differenziatisdk.ServiceInterface;
import it.datamove.differenziatisdk.models.Servizio;
import it.datamove.differenziatisdk.network.RunnableResponse;
import it.pelnorel.preferences.PreferencesManager;

import java.util.ArrayList;

public class FragmentNewServizioSubscription
        extends Fragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    private static final String TAG = "FragmentNewSubscription";
    private AlertDialog mProgressDialog;
    /**
     * Subscription type, 1 or 2, matching the first or second button of the type radio group; type
     * 2 hides the reminder summary.
     */
    private int mTipo = 1;
    /**
     * Reminder choice sent with the subscription. Radio clicks only ever set 1 or 2. The initial
     * 12 makes updateGUI check the second button, and because the listener is already attached,
     * that check can replace 12 with 2.
     */
    private int mReminder = 12;
    /**
     * -1 means no customer is chosen; the fetch, the toggles and subscribe all test for it.
     */
    private int mIDCliente = -1;
    private Via mVia = null;
    private int mBaseColor;
    private TextView mMessage;
    /**
     * Services offered for the current customer and street. Each checkbox's tag is its index in
     * this list, so the list must stay the same while those checkboxes are shown.
     */
    private ArrayList<Servizio> mServizi;
    /**
     * Services ticked by the user, held as the Servizio objects taken from mServizi. It is cleared
     * whenever the customer or street is dropped.
     */
    private ArrayList<Servizio> mServiziSelezionati;
    /**
     * The arguments bundle carries no values; the state comes from preferences and from the
     * activity's callbacks.
     */
    public static Fragment newInstance() {
        FragmentNewServizioSubscription f = new FragmentNewServizioSubscription();
        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the choices made survive a rotation with the instance; onCreate then runs
        // once per instance and does not load the profile over them.
        setRetainInstance(true);

        // This is the only assignment, and it happens before any redraw, so the clear() calls
        // elsewhere always find a list.
        mServiziSelezionati = new ArrayList<>();

        // Order matters: updateServizi needs the customer and street that loadProfile restores,
        // and it sends no request if either is missing.
        loadProfile();
        updateServizi();
    }

    /**
     * Reads the preference file named after the package plus "_profile". A missing customer stays
     * -1, and the street is rebuilt only when an id was stored, using that id and its saved
     * description.
     */
    private void loadProfile() {
        Context ctx = getActivity();

        mIDCliente =  PreferencesManager.readInt(ctx, ctx.getPackageName() + "_profile", "idcliente", -1);
        int idvia =  PreferencesManager.readInt(ctx, ctx.getPackageName() + "_profile", "idvia", -1);
        if (idvia != -1) {
            String viadesc = PreferencesManager.readString(ctx, ctx.getPackageName() + "_profile", "viadesc");
            mVia = DataManager.getInstance().readVia(ctx, idvia, viadesc);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_servizio_subscription, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the fields on every resume, which includes after the activity has delivered
        // a new customer or street.
        updateGUI(getView());
    }

    /**
     * Choosing a customer invalidates the street but starts no fetch; services load only once
     * updateVia supplies a street.
     */
    public void updateCliente(int idcliente) {
        mIDCliente = idcliente;
        mVia = null;
    }

    public void updateVia(Via via) {
        mVia = via;
        updateServizi();
    }

    /**
     * Asks the service what is offered for this customer and street. The zone is sent only for a
     * street flagged as duplicate, otherwise null. The result arrives later in a callback.
     */
    private void updateServizi() {
        if (mIDCliente == -1 || mVia == null) {
            return;
        }
        ServiceInterface.servizi(
                getActivity(),
                AppConsts.IDENTE,
                mIDCliente,
                mVia.getIDVia(),
                mVia.isDuplicate() ? mVia.getZona() : null,
                null,
                new RunnableResponse<ArrayList<Servizio>>() {
                    @Override
                    public void success(ArrayList<Servizio> servizi) {
                        super.success(servizi);
                        // A response that arrives after the view is destroyed is dropped, and
                        // mServizi keeps its old value.
                        if (getView() == null) return;

                        if (getView() != null && getView().findViewById(R.id.progressBar2) != null)
                            getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);

                        // An empty list is not stored in mServizi; the "none available" text is
                        // set before the redraw.
                        if (servizi.size() == 0) {
                            mMessage.setText(R.string.nessun_servizio_disponibile);
                            updateServiziGUI(getView());

                        } else {
                            mServizi = servizi;
                            updateServiziGUI(getView());
                        }
                    }

                    @Override
                    public void failure(int httpStatus, @Nullable String message) {
                        super.failure(httpStatus, message);

                        if (getView() != null && getView().findViewById(R.id.progressBar2) != null)
                            getView().findViewById(R.id.progressBar2).setVisibility(View.GONE);

                        // The server's message goes to the message view, and then the whole form
                        // is redrawn from the current fields.
                        mMessage.setText(message);
                        updateGUI(getView());
                    }
                }
        );
    }

    /**
     * Rebuilds the form from the fields and reattaches every listener. It also caches the message
     * view in mMessage, which updateServiziGUI and the fetch callbacks use, so it has to run
     * before either of them. A null view skips everything.
     */
    private void updateGUI(View v) {
        if (v != null) {
            String comune = "-";
            mMessage = v.findViewById(R.id.message);

            try {
                // Any exception from the lookup, including one caused by a null result, counts as
                // no valid customer. All dependent choices are then cleared and the edit button
                // shows the pencil.
                comune = DataManager.getInstance().readCliente(getActivity(), mIDCliente).getRagioneSociale();
                ((ImageButton) v.findViewById(R.id.buttonEditComune)).setImageResource(R.drawable.cancel_circle);

            } catch (Exception e) {
                mIDCliente = -1;
                mVia = null;
                mServizi = null;
                mServiziSelezionati.clear();
                updateServiziGUI(v);
                ((ImageButton) v.findViewById(R.id.buttonEditComune)).setImageResource(R.drawable.pencil2);
            }
            ((TextView) v.findViewById(R.id.comune)).setText(comune);

            String via = "-";
            // Without a street, the service list and the selection are cleared, so they never
            // outlive the street they were fetched for.
            if (mVia != null) {
                via = mVia.getNomeCompleto();
                ((ImageButton) v.findViewById(R.id.buttonEditVia)).setImageResource(R.drawable.cancel_circle);

            } else {
                mServizi = null;
                mServiziSelezionati.clear();
                updateServiziGUI(v);
                ((ImageButton) v.findViewById(R.id.buttonEditVia)).setImageResource(R.drawable.pencil2);
            }
            ((TextView) v.findViewById(R.id.via)).setText(via);

            v.findViewById(R.id.buttonEditComune).setOnClickListener(this);
            v.findViewById(R.id.buttonEditVia).setOnClickListener(this);
            ((RadioGroup) v.findViewById(R.id.radioTipoSottoscrizione)).setOnCheckedChangeListener(this);
            ((RadioGroup) v.findViewById(R.id.radioPreavviso)).setOnCheckedChangeListener(this);

            mBaseColor = getResources().getColor(R.color.actionbarColorRegistrazione);
            v.findViewById(R.id.panelButton).setBackgroundColor(mBaseColor);
            v.findViewById(R.id.panelButton).setOnClickListener(this);
            ((TextView) v.findViewById(R.id.panelButton).findViewById(R.id.buttonPanel1)).setText("SOTTOSCRIVI");

            // The reminder summary applies only to type 1.
            v.findViewById(R.id.summaryPreavviso).setVisibility(mTipo == 2 ? View.GONE : View.VISIBLE);

            ((RadioGroup) v.findViewById(R.id.radioTipoSottoscrizione)).check(mTipo == 1 ? R.id.r1 : R.id.r2);
            ((RadioGroup) v.findViewById(R.id.radioPreavviso)).check(mReminder == 1 ? R.id.r1 : R.id.r2);
        }
    }

    /**
     * Adds one checkbox per service, tagged with its list index for onClick. With no services it
     * empties the container except for its first child and shows the message. It expects a
     * non-null view.
     */
    private void updateServiziGUI(View v) {
        ViewGroup checkboxContainer = v.findViewById(R.id.checkboxes);

        if (mServizi != null && mServizi.size() != 0) {
            mMessage.setVisibility(View.GONE);

            for (int i = 0; i < mServizi.size(); i++) {
                View checkbox = getActivity().getLayoutInflater().inflate(R.layout.checkbox_servizio, null);
                CheckBox check = checkbox.findViewById(R.id.checkbox);
                check.setText(mServizi.get(i).Descrizione);
                check.setTag(i);
                check.setOnClickListener(this);
                checkboxContainer.addView(checkbox);
            }
        } else {

            // Example: with four children, removeViews(1, 3) leaves only the first one.
            if (checkboxContainer.getChildCount() > 1) {
                checkboxContainer.removeViews(1, checkboxContainer.getChildCount() - 1);
            }
            mMessage.setText("Nessun servizio disponibile");
            mMessage.setVisibility(View.VISIBLE);

        }
    }


    @Override
    public void onClick(View v) {
        // Each edit button works as a toggle. With no value it asks the activity to pick one; with
        // a value it clears that value and everything that depends on it, then redraws.
        switch (v.getId()) {
            case R.id.buttonEditComune:
                if (mIDCliente == -1) {
                    ((NewServizioSubscriptionListener) getActivity()).changeCliente();

                } else {
                    mIDCliente= -1;
                    mVia = null;
                    mServizi = null;
                    mServiziSelezionati.clear();

                    updateGUI(getView());
                    updateServiziGUI(getView());
                }
                break;

            case R.id.buttonEditVia:
                if (mVia == null) {
                    // Picking a street needs a customer, so without one the activity is asked for
                    // the customer first.
                    if (mIDCliente == -1) {
                        ((NewServizioSubscriptionListener) getActivity()).changeCliente();

                    } else {
                        ((NewServizioSubscriptionListener) getActivity()).changeVia(mIDCliente);
                    }
                } else {
                    mVia = null;
                    mServizi = null;
                    mServiziSelezionati.clear();

                    updateGUI(getView());
                    updateServiziGUI(getView());
                }

                break;

            case R.id.checkbox:
                CheckBox check = (CheckBox) v;
                if (check.isChecked()) {
                    // The tag holds the index set in updateServiziGUI, so the service is taken
                    // from mServizi at that index.
                    mServiziSelezionati.add(mServizi.get((Integer) v.getTag()));
                } else {
                    mServiziSelezionati.remove(mServizi.get((Integer) v.getTag()));
                }
                Log.i(TAG, "" + mServiziSelezionati);
                break;

            case R.id.panelButton:
                subscribe();
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Both groups use the ids r1 and r2, so the group id decides which field changes. Only a
        // type change needs a redraw, to show or hide the reminder summary.
        if (radioGroup.getId() == R.id.radioTipoSottoscrizione) {
            switch (checkedId) {
                case R.id.r1: mTipo = 1; break;
                case R.id.r2: mTipo = 2; break;
            }
            updateGUI(getView());

        } else if (radioGroup.getId() == R.id.radioPreavviso) {
            switch (checkedId) {
                case R.id.r1: mReminder = 1; break;
                case R.id.r2: mReminder = 2; break;
            }

        }
    }

    /**
     * Checks run in order: a push token must exist, then a street, a customer and at least one
     * ticked service. Only then is the request sent, with the ticked services reduced to their ids
     * and the zone included only for a duplicate street.
     */
    private void subscribe() {
        String deviceid = NotificationService.getLastToken(getActivity());

        if (deviceid == null) {
            showAlertDialog("Errore", "Le notifiche push non sono attivate", null);

        } else if (mVia == null || mServiziSelezionati == null || mServiziSelezionati.size() == 0 || mIDCliente == -1) {
            showAlertDialog("Errore", "È necessario impostare tutti i campi", null);

        } else {
            showProgressDialog(R.layout.alert_progress, "Sottoscrizione in corso...");

            ArrayList<Integer> idServizi = new ArrayList<>();
            for (Servizio servizio : mServiziSelezionati) {
                idServizi.add(servizio.IDServizio);
            }

            ServiceInterface.serviceSubscribe(
                    getActivity(),
                    AppConsts.IDENTE,
                    deviceid,
                    mTipo,
                    mIDCliente,
                    mVia.getIDVia(),
                    mVia.isDuplicate() ? mVia.getZona() : null,
                    idServizi,
                    mReminder,
                    new RunnableResponse<Void>() {

                        @Override
                        public void success(Void result) {
                            super.success(result);
                            // The fragment may have been detached while the request ran; without
                            // an activity no dialog can be built.
                            if (getActivity() == null) return;
                            dismissProgressDialog();
                            showAlertDialog("Servizi", "Sottoscrizione effettuata", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Pressing Ok on the confirmation leaves the form through the
                                    // activity's back handling.
                                    getActivity().onBackPressed();
                                }
                            });
                        }

                        @Override
                        public void failure(int httpStatus, @Nullable String message) {
                            super.failure(httpStatus, message);
                            if (getActivity() == null) return;
                            dismissProgressDialog();
                            // On failure the form stays open with the selection intact, so the
                            // user can try again.
                            showAlertDialog("Errore", message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                        }
                    }
            );
        }
    }

    /**
     * Any previous progress dialog is dismissed first, so at most one is tracked. The new one
     * cannot be cancelled and stays until dismissProgressDialog is called.
     */
    private void showProgressDialog(int resource, String message) {
        dismissProgressDialog();
        View v = getActivity().getLayoutInflater().inflate(resource, null);
        ((TextView) v.findViewById(R.id.message)).setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        builder.setCancelable(false);
        mProgressDialog = builder.create();
        mProgressDialog.show();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The retained form outlives the window of a rotated activity, so its dialog goes now.
        dismissProgressDialog();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * A null callback gives an Ok button that only closes the dialog.
     */
    private void showAlertDialog(String title, String message, DialogInterface.OnClickListener positiveCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok", positiveCallback)
                .create().show();
    }
}
