/*
 * Registration dialog where the user fills in customer code, tax code, email, username, password
 * and its confirmation. validate checks the fields, and register sends them to
 * ServiceInterface.register behind a non-cancelable progress dialog kept in mProgressDialog so
 * onDestroy can close it. On success this dialog closes and the server's message is shown;
 * pressing OK on it hands the username and password to the hosting activity if it implements
 * RegistrationListener. On failure the form stays open under an error alert.
 */
package it.obsatix.areariservata.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import it.datamove.differenziatisdk.network.RunnableResponse;
import it.obsatix.areariservata.R;
import it.obsatix.areariservata.RegistrationListener;
import it.obsatix.areariservata.ServiceInterface;

public class FragmentRegistrati extends DialogFragment {

    private static final String TAG = "FragmentRegistrati";

    private TextView textViewCodiceCliente;
    private TextView textViewCodiceFiscale;
    private TextView textViewEmail;
    private TextView textViewUsername;
    private TextView textViewPassword;
    private TextView textViewConfermaPassword;
    /**
     * Latest progress dialog, kept only so onDestroy can close it; each request overwrites it.
     */
    private ProgressDialog mProgressDialog;

    public static FragmentRegistrati newInstance() {
        return new FragmentRegistrati();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A request still running when the dialog goes (its screen rotated) takes its progress
        // dialog with it; its callbacks then find the fragment gone and show nothing.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        View v = getActivity().getLayoutInflater().inflate(R.layout.fragment_registrati, null);

        textViewCodiceCliente = v.findViewById(R.id.codice_cliente);
        textViewCodiceFiscale = v.findViewById(R.id.codice_fiscale);
        textViewEmail = v.findViewById(R.id.email);
        textViewUsername = v.findViewById(R.id.username);
        textViewPassword = v.findViewById(R.id.password);
        textViewConfermaPassword = v.findViewById(R.id.conferma_password);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Registrati").
                setView(v).
                setPositiveButton("OK", null).
                setNegativeButton("Annulla", null);

        AlertDialog dialog = builder.create();
        // The positive button's listener is replaced in onShow, once the button exists, so OK no
        // longer closes the dialog by itself. The form closes only after a successful
        // registration.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (validate()) {
                            register();
                        }
                    }
                });
            }
        });
        // onViewCreated does not run for a dialog built here (there is no fragment view), so the
        // keyboard is asked for on the dialog's window.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        return dialog;
    }

    private String fromTxt(TextView textView) {
        return textView.getText().toString();
    }

    private void register() {
        final ProgressDialog pd = new ProgressDialog(getContext());
        pd.setMessage("Operazione in corso");
        pd.setCancelable(false);
        pd.show();
        mProgressDialog = pd;

        // The activity is captured now so the success alert's OK handler can reach it after this
        // dialog is dismissed.
        final Activity activity = getActivity();
        // Argument order matters: username, email and password come first, then customer code and
        // tax code. Literal empty strings fill the two positions the form has no field for, and
        // the confirmation field is never sent.
        ServiceInterface.register(getContext(),
                fromTxt(textViewUsername),
                fromTxt(textViewEmail),
                fromTxt(textViewPassword),
                "",
                fromTxt(textViewCodiceCliente),
                fromTxt(textViewCodiceFiscale),
                "",
                new RunnableResponse<String>() {
                    @Override
                    public void success(String data) {
                        super.success(data);

                        if (!isAdded()) {
                            return;
                        }
                        // The form closes first, but its fields are still referenced, so the OK
                        // handler below can read the username and password.
                        dismiss();
                        pd.dismiss();
                        showDialog("Registrazione", data, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Ignored when the activity does not implement
                                // RegistrationListener or is null; the user then only sees the
                                // message.
                                if (activity instanceof RegistrationListener) {
                                    ((RegistrationListener)activity).onRegister(fromTxt(textViewUsername), fromTxt(textViewPassword));
                                }
                            }
                        });
                    }

                    @Override
                    public void failure(int code, String message) {
                        super.failure(code, message);

                        if (!isAdded()) {
                            return;
                        }
                        // Failure keeps the filled form open so the user can correct it and press
                        // OK again.
                        showDialog("Errore", message, null);
                        pd.dismiss();

                    }
                });

    }

    private boolean validate() {
        if (TextUtils.isEmpty(fromTxt(textViewEmail))) {
            textViewEmail.setError("Specificare l'email");
            return false;
        }

        if (TextUtils.isEmpty(fromTxt(textViewUsername))) {
            textViewUsername.setError("Specificare il nome utente");
            return false;
        }

        if (TextUtils.isEmpty(fromTxt(textViewPassword))) {
            textViewPassword.setError("Specificare la password");
            return false;
        }

        if (TextUtils.isEmpty(fromTxt(textViewConfermaPassword))) {
            textViewConfermaPassword.setError("Specificare la password");
            return false;
        }

        if (!fromTxt(textViewPassword).equals(fromTxt(textViewConfermaPassword))) {
            textViewPassword.setError("Le password non coincidono");
            textViewConfermaPassword.setError("Le password non coincidono");
            return false;
        }

        if (TextUtils.isEmpty(fromTxt(textViewCodiceCliente))) {
            textViewCodiceCliente.setError("Specificare il codice cliente");
            return false;
        }

        if (TextUtils.isEmpty(fromTxt(textViewCodiceFiscale))) {
            textViewCodiceFiscale.setError("Specificare il codice fiscale");
            return false;
        }

        textViewUsername.setError(null);
        textViewEmail.setError(null);
        textViewCodiceCliente.setError(null);
        textViewCodiceFiscale.setError(null);
        textViewPassword.setError(null);
        textViewConfermaPassword.setError(null);

        return true;
    }

    /**
     * Alert built from the fragment's context, separate from this dialog, so it stays after
     * dismiss(). A null listener makes OK only close it.
     */
    private void showDialog(String title, String message, DialogInterface.OnClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(getContext()).
                setTitle(title).
                setMessage(message).
                setPositiveButton("OK", listener).
                create();

        dialog.show();
    }
}
