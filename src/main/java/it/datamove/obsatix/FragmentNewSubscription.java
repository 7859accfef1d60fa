/*
 * Form for a news subscription built from up to three optional criteria: a customer, a service and
 * a news category. Each criterion is chosen through the hosting activity, which must implement
 * NewSubscriptionListener. The activity leads the user from customer to street to service and
 * returns the picks through updateCliente, updateVia and updateServizio, and the category through
 * updateCategoria. updateGUI redraws from these fields on resume and after each clear, and
 * subscribe sends whichever criteria are set, using -1 for any that is not.
 */
package it.datamove.obsatix;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import it.datamove.obsatix.realmobjects.Via;
import it.datamove.differenziatisdk.ServiceInterface;
import it.datamove.differenziatisdk.models.NewsCategory;
import it.datamove.differenziatisdk.models.Servizio;
import it.datamove.differenziatisdk.network.RunnableResponse;

public class FragmentNewSubscription
            extends Fragment implements View.OnClickListener {

    private static final String TAG = "FragmentNewSubscription";
    private AlertDialog mProgressDialog;

    /**
     * -1 means no customer is chosen, and that -1 is sent to the server unchanged.
     */
    private int mIDCliente = -1;
    /**
     * Used only to pass to the activity when choosing a service; it is not sent with the
     * subscription.
     */
    private Via mVia;
    /**
     * null means not chosen, and subscribe then sends -1 in its place; the same holds for
     * mCategoria.
     */
    private Servizio mServizio = null;
    private NewsCategory mCategoria = null;

    public static Fragment newInstance() {
        FragmentNewSubscription f = new FragmentNewSubscription();
        Bundle args = new Bundle();
        f.setArguments(args);

        return f;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so the choices made survive a rotation with the instance.
        setRetainInstance(true);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_new_subscription, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
        updateGUI(getView());
    }

    /**
     * Choosing a customer drops any street picked for the previous one.
     */
    public void updateCliente(int idcliente) {
        mIDCliente = idcliente;
        mVia = null;
    }

    public void updateServizio(Servizio servizio) {
        mServizio = servizio;
    }

    public void updateCategoria(NewsCategory categoria) {
        mCategoria = categoria;
    }

    /**
     * Receiving a street immediately asks the activity to choose a service for that customer and
     * street.
     */
    public void updateVia(Via via) {
        mVia = via;
        ((NewSubscriptionListener) getActivity()).changeServizio(mIDCliente, mVia);
    }

    /**
     * Redraws the three criteria and reattaches the listeners. It dereferences v without a check,
     * so it is called only while the view exists: from onResume and from clicks.
     */
    private void updateGUI(View v) {
        String comune = "-";
        try {
            // Any exception from the lookup, such as one caused by a null result, resets the
            // customer to -1 and shows the pencil.
            comune = DataManager.getInstance().readCliente(getActivity(), mIDCliente).getRagioneSociale();
            ((ImageButton) v.findViewById(R.id.buttonEditComune)).setImageResource(R.drawable.cancel_circle);

        } catch (Exception e) {
            mIDCliente = -1;
            ((ImageButton) v.findViewById(R.id.buttonEditComune)).setImageResource(R.drawable.pencil2);
        }
        ((TextView) v.findViewById(R.id.comune)).setText(comune);


        if (mServizio != null) {
            ((ImageButton) v.findViewById(R.id.buttonEditServizio)).setImageResource(R.drawable.cancel_circle);
            ((TextView) v.findViewById(R.id.servizio)).setText(mServizio.Descrizione);

        } else {
            ((ImageButton) v.findViewById(R.id.buttonEditServizio)).setImageResource(R.drawable.pencil2);
            ((TextView) v.findViewById(R.id.servizio)).setText("-");
        }

        if (mCategoria != null) {
            ((ImageButton) v.findViewById(R.id.buttonEditCategoria)).setImageResource(R.drawable.cancel_circle);
            ((TextView) v.findViewById(R.id.categoria)).setText(mCategoria.Descrizione);

        } else {
            ((ImageButton) v.findViewById(R.id.buttonEditCategoria)).setImageResource(R.drawable.pencil2);
            ((TextView) v.findViewById(R.id.categoria)).setText("-");
        }


        v.findViewById(R.id.buttonEditComune).setOnClickListener(this);
        v.findViewById(R.id.buttonEditServizio).setOnClickListener(this);
        v.findViewById(R.id.buttonEditCategoria).setOnClickListener(this);

        int color = getResources().getColor(R.color.actionbarColorNews);
        v.findViewById(R.id.panelButton).setBackgroundColor(color);
        v.findViewById(R.id.panelButton).setOnClickListener(this);
        ((TextView) v.findViewById(R.id.panelButton).findViewById(R.id.buttonPanel1)).setText("Sottoscrivi");
    }


    @Override
    public void onClick(View v) {
        // Each edit button works as a toggle: when empty it asks the activity for a value, and
        // when set it clears the value and redraws.
        switch (v.getId()) {
            case R.id.buttonEditComune:
                if (mIDCliente == -1) {
                    ((NewSubscriptionListener) getActivity()).changeCliente();

                } else {
                    mIDCliente= -1;
                    // Clearing the customer also drops the service chosen under it; the category
                    // does not depend on the customer and is kept.
                    mServizio = null;
                    updateGUI(getView());
                }
                break;

            case R.id.buttonEditServizio:
                if (mServizio == null) {
                    // A service is reached through customer and then street, so the first missing
                    // step is the one requested.
                    if (mIDCliente == -1) {
                        ((NewSubscriptionListener) getActivity()).changeCliente();

                    } else {
                        ((NewSubscriptionListener) getActivity()).changeVia(mIDCliente);
                    }
                } else {
                    mServizio = null;
                    updateGUI(getView());
                }

                break;

            case R.id.buttonEditCategoria:
                if (mCategoria == null) {
                    ((NewSubscriptionListener) getActivity()).changeCategoria();

                } else {
                    mCategoria= null;
                    updateGUI(getView());
                }
                break;

            case R.id.panelButton:
                subscribe();
                break;
        }
    }


    /**
     * Needs a push token first, then at least one criterion; unset criteria are sent as -1.
     * Example: with only a category of id 5, the call sends category 5, customer -1 and service
     * -1.
     */
    private void subscribe() {
        String deviceid = NotificationService.getLastToken(getActivity());

        if (deviceid == null) {
            showAlertDialog("Errore", "Le notifiche push non sono attivate", null);

        } else if (mCategoria == null && mServizio == null && mIDCliente == -1) {
            showAlertDialog("Errore", "È necessario definire almeno un criterio", null);

        } else {
            showProgressDialog(R.layout.alert_progress, "Sottoscrizione in corso...");
            ServiceInterface.subscribe(
                    getActivity(),
                    AppConsts.IDENTE,
                    deviceid,
                    mCategoria == null ? -1 : mCategoria.IDCategoriaNews,
                    mIDCliente,
                    mServizio == null ? -1 : mServizio.IDServizio,
                    new RunnableResponse<Void>() {

                        @Override
                        public void success(Void result) {
                            super.success(result);
                            dismissProgressDialog();
                            // Once Ok is pressed, the form is left through the activity's back
                            // handling.
                            showAlertDialog("News", "Sottoscrizione effettuata", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().onBackPressed();
                                }
                            });
                        }

                        @Override
                        public void failure(int httpStatus, @Nullable String message) {
                            super.failure(httpStatus, message);
                            dismissProgressDialog();
                            // Failure also leaves the form when Ok is pressed, so the choices made
                            // here are not kept.
                            showAlertDialog("Errore", message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().onBackPressed();
                                }
                            });
                        }
                    }
            );
        }
    }

    /**
     * Replaces any progress dialog still showing; the new one cannot be cancelled by the user.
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
     * With a null callback, Ok only closes the dialog.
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
