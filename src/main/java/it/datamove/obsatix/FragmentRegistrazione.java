/*
 * Lets the user edit a profile (name, surname, email, phone, selected cliente and via) and stores
 * it in a preference file named after the app package plus "_profile". It also pushes the profile
 * to the remote service. loadProfile fills the fields from preferences in onCreate, onViewCreated
 * copies them into the edit boxes, and updateGUI, run on every resume, resolves the cliente and
 * via names through DataManager. Every save goes saveProfile, then sendProfile, loadProfile and
 * updateGUI. Phone verification takes two steps: askPhoneValidation requests an SMS code, and
 * enterPin trades that pin for a token, which marks the phone validated and lets sendProfile
 * actually send. The hosting activity is cast to RegistrazioneListener, ClienteSelectListener and
 * ViaSelectListener, so it must implement all three.
 */
package it.datamove.obsatix;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import it.datamove.obsatix.realmobjects.Via;
import it.datamove.differenziatisdk.ServiceInterface;
import it.datamove.differenziatisdk.network.RunnableResponse;
import it.pelnorel.preferences.PreferencesManager;

public class FragmentRegistrazione extends Fragment implements View.OnClickListener, View.OnLongClickListener {

    private static final String TAG = "FragmentRegistrazione";
    private EditText mEditNome;
    private EditText mEditCognome;
    private EditText mEditEmail;
    private EditText mEditPhone;
    private String mNome;
    private String mCognome;
    private String mEmail;
    private String mPhone;
    /**
     * Selected cliente id, or -1 for none. It is set by updateCliente or loadProfile and reset to
     * -1 by updateGUI when the cliente cannot be read.
     */
    private int mIDCliente;
    /**
     * Selected via, or null. For a via flagged duplicate, its zona is what tells it apart when it
     * is read back or sent.
     */
    private Via mVia;
    /**
     * Holds at most one progress dialog, because showProgressDialog dismisses any earlier one
     * before creating a new one.
     */
    private AlertDialog mProgressDialog;
    /**
     * Loaded from the "validated" preference. When true, the phone verification controls stay
     * hidden.
     */
    private boolean mValidated;

    public static Fragment newInstance() {
        Fragment f = new FragmentRegistrazione();
        f.setArguments(new Bundle());
        return f;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enables the menu that holds the information entry handled in onOptionsItemSelected.
        setHasOptionsMenu(true);
        // Loads here so the fields are already filled when onViewCreated copies them into the edit
        // boxes.
        loadProfile();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_registrazione, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEditNome = view.findViewById(R.id.editNome);
        mEditCognome = view.findViewById(R.id.editCognome);
        mEditEmail = view.findViewById(R.id.editEmail);
        mEditPhone = view.findViewById(R.id.editPhone);

        // Uses the values loaded in onCreate. Later reloads update the fields but not these boxes,
        // which keep whatever the user typed.
        mEditNome.setText(mNome);
        mEditCognome.setText(mCognome);
        mEditEmail.setText(mEmail);
        mEditPhone.setText(mPhone);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so a cliente or via handed in through updateCliente or updateVia
        // while another screen was showing appears here.
        updateGUI(getView());
    }

    /**
     * Only stores the id. The label changes at the next updateGUI, and the id is persisted only by
     * saveProfile.
     */
    public void updateCliente(int idCliente) {
        mIDCliente = idCliente;
    }

    private void updateGUI(View view) {
        String comune;
        String via = null;

        try {
            // Any exception during the lookup, including a null result from readCliente, falls
            // into the catch. There the cliente and the via are cleared together.
            comune = DataManager.getInstance().readCliente(getActivity(), mIDCliente).getRagioneSociale();
        } catch (Exception ex) {
            comune = "-";
            mIDCliente = -1;
            mVia = null;
        }

        ((TextView)view.findViewById(R.id.comune)).setText(comune);

        if (mVia != null) {
            // Re-reads the via to get its full name. The zona is passed only for duplicate vias,
            // matching what saveProfile stores as "viadesc".
            Via viaDatabase = DataManager.getInstance().readVia(getActivity(), mVia.getIDVia(), mVia.isDuplicate() ? mVia.getZona(): null);
            via = viaDatabase.getNomeCompleto();
        } else {
            mVia = null;
            via = "-";
        }

        ((TextView)view.findViewById(R.id.via)).setText(via);

        // Listeners are set again on every refresh. Setting the same listener twice just replaces
        // it.
        view.findViewById(R.id.buttonEditComune).setOnClickListener(this);
        view.findViewById(R.id.buttonEditVia).setOnClickListener(this);

        view.findViewById(R.id.buttonEditComune).setOnLongClickListener(this);
        view.findViewById(R.id.buttonEditVia).setOnLongClickListener(this);

        view.findViewById(R.id.buttonVerify).setOnClickListener(this);
        view.findViewById(R.id.buttonPin).setOnClickListener(this);

        // Shows the verify container only for an unvalidated, non-empty phone. For example,
        // mValidated false with mPhone "3331234567" gives VISIBLE, while an empty or null phone
        // gives GONE.
        view.findViewById(R.id.containerVerify).setVisibility(mValidated || (mPhone == null) || (mPhone.isEmpty()) ? View.GONE : View.VISIBLE);

        int color = getResources().getColor(R.color.actionbarColorRegistrazione);
        view.findViewById(R.id.panelButton).setBackgroundColor(color);
        view.findViewById(R.id.panelButton).setOnClickListener(this);
        ((TextView)view.findViewById(R.id.panelButton).findViewById(R.id.buttonPanel1)).setText(R.string.salva_profilo);
    }

    public void updateVia(Via via) {
        mVia = via;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.buttonEditComune:
                ((RegistrazioneListener)getActivity()).changeCliente();
                break;
            case R.id.buttonEditVia:
                // Choosing a via needs a cliente first, so the tap is ignored while the id is -1.
                if (mIDCliente != -1) {
                    ((RegistrazioneListener)getActivity()).changeVia(mIDCliente);
                }
                break;
            case R.id.panelButton:
                // The success dialog follows the local save straight away. sendProfile works
                // asynchronously, so the dialog does not reflect the server result.
                saveProfile();
                showDialog("Registrazione", "Profilo salvato con successo");
                ((RegistrazioneListener)getActivity()).save();
                break;
            case R.id.buttonVerify:
                // Saving first writes the typed phone to preferences, which askPhoneValidation
                // reads from there. enterPin below relies on the same order.
                saveProfile();
                askPhoneValidation();
                break;
            case R.id.buttonPin:
                saveProfile();
                enterPin();
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // A long press clears the selection by passing null to the activity, then refreshes the
        // screen at once. Returning true consumes the event, so no click follows.
        switch (v.getId()) {
            case R.id.buttonEditComune:
                ((ClienteSelectListener)getActivity()).onClienteChange(null);
                updateGUI(getView());
                return true;
            case R.id.buttonEditVia:
                ((ViaSelectListener)getActivity()).onViaChange(null);
                updateGUI(getView());
                return true;
        }

        return false;
    }

    /**
     * Persists the edit boxes and the current selection, then resynchronises the fields and the
     * screen from preferences.
     */
    private void saveProfile() {
        final Context context = getActivity();

        PreferencesManager.writeString(context, context.getPackageName() + "_profile", "name", String.valueOf(mEditNome.getText()).trim());
        PreferencesManager.writeString(context, context.getPackageName() + "_profile", "surname", String.valueOf(mEditCognome.getText()).trim());
        PreferencesManager.writeString(context, context.getPackageName() + "_profile", "email", String.valueOf(mEditEmail.getText()).trim());

        PreferencesManager.writeInt(context, context.getPackageName() + "_profile", "idcliente", mIDCliente);
        PreferencesManager.writeInt(context, context.getPackageName() + "_profile", "idvia", (mVia != null ? mVia.getIDVia(): -1));
        // Stores a zona only for a duplicate via and null otherwise. loadProfile passes this value
        // back to readVia.
        PreferencesManager.writeString(context, context.getPackageName() + "_profile", "viadesc", (mVia != null ? (mVia.isDuplicate() ? mVia.getZona(): null): null));

        // The old phone is read before it is overwritten so that a change can be detected.
        String oldPhone = PreferencesManager.readString(context, context.getPackageName() + "_profile", "phone");
        // Only spaces are stripped. "333 123 4567" becomes "3331234567".
        String newPhone = String.valueOf(mEditPhone.getText()).replaceAll(" ", "");

        PreferencesManager.writeString(context, context.getPackageName() + "_profile", "phone", newPhone);

        // A new or changed number (compared ignoring case) clears "validated", so the user must
        // verify again. An unchanged number keeps its state.
        if ((oldPhone == null) || (!oldPhone.equalsIgnoreCase(newPhone))) {
            PreferencesManager.writeBoolean(context, context.getPackageName() + "_profile", "validated", false);
        }

        // Sending uses the preferences just written. The reload then brings mValidated and mPhone
        // up to date before updateGUI decides whether the verify container shows.
        sendProfile();
        loadProfile();
        updateGUI(getView());
    }

    /**
     * Marks "profilesent" false first. Only the success callback sets it back to true, so the flag
     * tells whether the latest profile reached the server.
     */
    private void sendProfile() {
        final Context context = getActivity();
        PreferencesManager.writeBoolean(context, context.getPackageName() + "_profile", "profilesent", false);
        String pushToken = NotificationService.getLastToken(getActivity());
        String token = PreferencesManager.readString(context, context.getPackageName() + "_profile", "token");
        String phone = PreferencesManager.readString(context, context.getPackageName() + "_profile", "phone");
        // Sends nothing unless both the verification token (stored by enterPin) and a push token
        // exist. In that case "profilesent" stays false.
        if ((token != null) && (pushToken != null)) {
            // Sends the cliente and via from the fields and the phone from preferences. A missing
            // via is sent as -1 with a null zona.
            ServiceInterface.saveProfile(context, AppConsts.IDENTE, token, pushToken, phone, mIDCliente, mVia == null ? -1: mVia.getIDVia(),
                    mVia != null && mVia.isDuplicate() ? mVia.getZona() : null, new RunnableResponse<Void>() {
                        @Override
                        public void success(Void result) {
                            super.success(result);
                            Log.i(TAG, "Profilo salvato");
                            // Uses the captured context, because the callback may arrive after the
                            // fragment has lost its activity.
                            PreferencesManager.writeBoolean(context, context.getPackageName() + "_profile", "profilesent", true);
                        }

                        @Override
                        public void failure(int code, String description) {
                            super.failure(code, description);
                            Log.i(TAG, "Profilo NON salvato");
                        }
                    });
        }
    }

    private void askPhoneValidation() {
        final Context context = getActivity();
        String phone = PreferencesManager.readString(context, context.getPackageName() + "_profile", "phone");
        // Accepts 9 or 10 characters. Only the length is checked, so for example an 8-character
        // "12345678" is rejected.
        if ((phone == null) || (phone.length() < 9) || (phone.length() > 10)) {
            new AlertDialog.Builder(context)
                    .setTitle("Errore")
                    .setMessage("Numero di cellulare non valido")
                    .setCancelable(true)
                    .setPositiveButton("Ok", null)
                    .create().show();
        } else {
            // The dialog cannot be cancelled, so it stays up until one of the callbacks dismisses
            // it.
            showProgressDialog(R.layout.alert_progress);

            ServiceInterface.validatePhone(context, AppConsts.IDENTE, phone, new RunnableResponse<String>() {
                @Override
                public void success(String result) {
                    // Skips all UI work if the fragment was detached while the request was
                    // running.
                    if (getActivity() == null) return;
                    dismissProgressDialog();

                    showDialog("Verifica cellulare", "A breve riceverai il codice di verifica via SMS");
                }

                @Override
                public void failure(int code, String description) {
                    super.failure(code, description);
                    if (getActivity() == null) return;
                    dismissProgressDialog();
                    showDialog("Errore", description);
                }
            });
        }
    }

    /**
     * Uses the same phone length rule as askPhoneValidation, then asks for the SMS pin. The pin
     * goes to getToken together with the saved phone.
     */
    private void enterPin() {
        final Context context = getActivity();
        final String phone = PreferencesManager.readString(context, context.getPackageName() + "_profile", "phone");
        if ((phone == null) || (phone.length() < 9) || (phone.length() > 10)) {
            showDialog("Errore", "Numero di cellulare non valido");
        } else {
            final EditText input = (EditText) getActivity().getLayoutInflater().inflate(R.layout.inc_edittext_pin, null);

            new AlertDialog.Builder(context)
                    .setTitle("Codice di verifica")
                    .setMessage("Inserisci il pin di verifica")
                    .setView(input)
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String pin = input.getText().toString();
                            // An empty pin only closes the dialog, and no request is made.
                            if (pin.length() == 0) {
                                // empty pin: nothing to verify
                            } else {
                                showProgressDialog(R.layout.alert_progress);

                                ServiceInterface.getToken(context, AppConsts.IDENTE, phone, pin, new RunnableResponse<String>() {
                                    @Override
                                    public void success(String token) {
                                        if (getActivity() == null) return;
                                        dismissProgressDialog();

                                        showDialog("Verifica cellulare", "Il numero di cellulare è stato verificato con successo");

                                        // Validation and token are stored before sendProfile,
                                        // which needs the token. The reload and refresh then hide
                                        // the verify container.
                                        PreferencesManager.writeBoolean(context, context.getPackageName() + "_profile", "validated", true);
                                        PreferencesManager.writeString(context, context.getPackageName() + "_profile", "token", token);
                                        sendProfile();

                                        Log.i(TAG, "token ricevuto");

                                        loadProfile();
                                        updateGUI(getView());
                                    }

                                    @Override
                                    public void failure(int code, String description) {
                                        super.failure(code, description);
                                        if (getActivity() == null) return;
                                        dismissProgressDialog();
                                        showDialog("Errore", description);
                                    }
                                });
                            }
                        }
                    })
                    .setNegativeButton("Annulla", null)
                    .create().show();
        }

    }

    /**
     * Public and called from onCreate, so it only needs an attached activity, not a view. A
     * cliente that was never stored reads as -1.
     */
    public void loadProfile() {
        final Context context = getActivity();

        mNome = PreferencesManager.readString(context, context.getPackageName() + "_profile", "name");
        mCognome = PreferencesManager.readString(context, context.getPackageName() + "_profile", "surname");
        mPhone = PreferencesManager.readString(context, context.getPackageName() + "_profile", "phone");
        mEmail = PreferencesManager.readString(context, context.getPackageName() + "_profile", "email");

        mIDCliente = PreferencesManager.readInt(context, context.getPackageName() + "_profile", "idcliente", -1);
        int idVia = PreferencesManager.readInt(context, context.getPackageName() + "_profile", "idvia", -1);
        // With no stored via, mVia keeps its current value instead of being set to null.
        if (idVia != -1) {
            String viaDesc = PreferencesManager.readString(context, context.getPackageName() + "_profile", "viadesc");
            mVia = DataManager.getInstance().readVia(context, idVia, viaDesc);
        }

        mValidated = PreferencesManager.readBoolean(context, context.getPackageName() + "_profile", "validated");
    }

    /**
     * Replaces any open progress dialog with a new one that cannot be cancelled, so only
     * dismissProgressDialog closes it.
     */
    private void showProgressDialog(int layout) {
        dismissProgressDialog();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(getActivity().getLayoutInflater().inflate(layout, null));
        builder.setCancelable(false);
        mProgressDialog = builder.create();
        mProgressDialog.show();
    }

    private void showDialog(String title, String message) {
        new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton("Ok", null)
                .create().show();
    }

    /**
     * Clearing the reference makes repeated calls harmless. The callbacks rely on this.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.menu_registrazione, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_info:
                // The dialog is shown before the bundled licence page is loaded into the WebView.
                // The empty Ok handler just lets the button close it.
                WebView view = (WebView) getActivity().getLayoutInflater().inflate(R.layout.inc_webview, null);

                new AlertDialog.Builder(getActivity())
                        .setTitle("Informazioni")
                        .setView(view)
                        .setCancelable(true)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
                view.loadUrl("file:///android_asset/eula_registrazione.html");
                return true;
        }

        // Any other menu item goes to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
