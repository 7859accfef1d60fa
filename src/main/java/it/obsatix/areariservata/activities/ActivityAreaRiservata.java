/*
 * Runs the login screen of the reserved area and hands the user on to ActivityRiepilogo once a
 * confirmed session exists. onCreate reads the API key from the app's manifest meta-data and
 * passes it to ServiceInterface. It then styles the action bar from the intent extras and jumps
 * straight to the summary screen when a saved session exists and a forced login was not asked for.
 * login() checks the form, calls ServiceInterface.token, and on success either opens the summary
 * or shows the registration-confirmation dialog. The registration, forgot-password and reset
 * dialogs call back through RegistrationListener to fill the form and log in, or to open the reset
 * dialog.
 */
package it.obsatix.areariservata.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentManager;

import it.datamove.differenziatisdk.network.RunnableResponse;
import it.obsatix.areariservata.R;
import it.obsatix.areariservata.RegistrationListener;
import it.obsatix.areariservata.ServiceInterface;
import it.obsatix.areariservata.SessionManager;
import it.obsatix.areariservata.fragments.FragmentConfermaRegistrazione;
import it.obsatix.areariservata.fragments.FragmentPasswordDimenticata;
import it.obsatix.areariservata.fragments.FragmentRegistrati;
import it.obsatix.areariservata.fragments.FragmentResetPassword;
import it.obsatix.areariservata.models.TokenResponse;

public class ActivityAreaRiservata extends AppCompatActivity implements View.OnClickListener, RegistrationListener {

    /**
     * When this extra is true, onCreate skips the saved-session shortcut, so the login form stays
     * on screen even for a user who is already logged in.
     */
    public static final String EXTRA_FORCE = "force";

    /**
     * Shows the up arrow and suppresses the action bar logo. It is forwarded, together with both
     * logo extras, to ActivityRiepilogo.
     */
    public static final String EXTRA_HOMEASUP = "hau";
    public static final String EXTRA_LOGO = "logo";
    public static final String EXTRA_ACTIONBAR_LOGO = "actionbar_logo";

    private static final String TAG = ActivityAreaRiservata.class.getSimpleName();

    /**
     * These are static, so every instance in the process shares them: a logo passed by one launch
     * stays in effect for later launches whose intents omit the extras, because a zero extra never
     * overwrites a stored value.
     */
    private static int mLogoResID, mActionbarLogoResID;
    private TextView textViewUsername, textViewPassword;
    private AppCompatImageButton buttonTogglePassword;
    private boolean mHomeAsUp = false;
    /**
     * Holds the most recent login progress dialog so onDestroy can dismiss it.
     */
    private ProgressDialog mProgressDialog;

    private int mBaseColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_riservata);

        // Read from the manifest meta-data entry "areariservata.API_KEY". A missing package leaves
        // it null, which the check below turns into an AssertionError.
        String apiKey;
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            apiKey = (String) bundle.get("areariservata.API_KEY");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            apiKey = null;
        }
        // The screen fails at once rather than going on, so ServiceInterface.setApiKey is only
        // ever reached with a non-null key before this screen makes any request.
        if (apiKey == null) {
            throw new AssertionError("Area riservata API key is null");
        }
        ServiceInterface.setApiKey(apiKey);

        mHomeAsUp = getIntent().getBooleanExtra(EXTRA_HOMEASUP, false);
        // Logo setup
        int logorid = getIntent().getIntExtra(EXTRA_LOGO, 0);
        // getIntExtra returns 0 when the extra is absent, and 0 counts as "no logo", so the
        // earlier static value is kept.
        if (logorid != 0)
            mLogoResID = logorid;
        logorid = getIntent().getIntExtra(EXTRA_ACTIONBAR_LOGO, 0);
        if (logorid != 0)
            mActionbarLogoResID = logorid;

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(mHomeAsUp);
        actionBar.setSubtitle(R.string.area_riservata);
        // The action bar logo is shown only without an up arrow. For example, hau=false with
        // actionbar_logo set shows the logo, while hau=true hides it whatever the extra holds.
        if (!mHomeAsUp && mActionbarLogoResID != 0) {
            actionBar.setLogo(mActionbarLogoResID);
            actionBar.setDisplayUseLogoEnabled(true);
        }
        mBaseColor = getResources().getColor(R.color.areaRiservataColor);
        actionBar.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        actionBar.setDisplayShowHomeEnabled(true);

        if (mLogoResID != 0) {
            ((AppCompatImageView) findViewById(R.id.logo)).setImageResource(mLogoResID);
        }

        buttonTogglePassword = findViewById(R.id.button_toggle_password);
        textViewUsername = findViewById(R.id.username);
        textViewPassword = findViewById(R.id.password);
        findViewById(R.id.button_enter).setOnClickListener(this);
        findViewById(R.id.forgot_password).setOnClickListener(this);
        findViewById(R.id.reset_password).setOnClickListener(this);
        buttonTogglePassword.setOnClickListener(this);

        // panelButton works as the registration button. It takes the base colour, and its child
        // buttonPanel1 carries the label.
        findViewById(R.id.panelButton).setBackgroundColor(mBaseColor);
        findViewById(R.id.panelButton).setOnClickListener(this);
        ((TextView) findViewById(R.id.panelButton).findViewById(R.id.buttonPanel1)).setText(R.string.registrati);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // se c'è già una sessione attiva (e non è forzato il login), vai direttamente alla vista riepilogo
        Bundle extras = getIntent().getExtras();
        // The shortcut runs when there are no extras or force is false. With extras {force=true}
        // the form stays, even when readSession finds a token.
        if (!(extras == null ? false : extras.getBoolean(EXTRA_FORCE, false))) {
            TokenResponse tokenResponse = SessionManager.readSession(this);
            if (tokenResponse != null) {
                // vai alla schermata riepilogo
                Intent i = new Intent(this, ActivityRiepilogo.class);
                // The summary screen gets the same up-arrow and logo setup, including logo values
                // kept in the static fields from earlier launches.
                i.putExtra(ActivityAreaRiservata.EXTRA_HOMEASUP, mHomeAsUp);
                i.putExtra(ActivityAreaRiservata.EXTRA_LOGO, mLogoResID);
                i.putExtra(ActivityAreaRiservata.EXTRA_ACTIONBAR_LOGO, mActionbarLogoResID);
                startActivity(i);
                // Finishing removes the login screen, so going back from the summary does not
                // return to it.
                finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A login still running when the screen goes (rotated or closed) takes its progress dialog
        // with it; its callbacks then find the screen destroyed and stop.
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled. Returning false for any other item lets the default menu
        // handling run.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_toggle_password) {
            // This is an identity comparison with the shared PasswordTransformationMethod
            // instance: when it matches, the password is hidden, so the click reveals it and
            // switches the icon to "visibility off"; otherwise it hides the password again.
            if (textViewPassword.getTransformationMethod() == PasswordTransformationMethod.getInstance()) {
                buttonTogglePassword.setImageResource(R.drawable.ic_visibility_off);
                textViewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                buttonTogglePassword.setImageResource(R.drawable.ic_visibility);
                textViewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
        } else if (id == R.id.reset_password) {
            // Opened from the button, the reset dialog gets an empty username. The forgot-password
            // flow passes a value through onRequestResetPasswordPin instead.
            showResetPasswordDialog("");
        } else if (id == R.id.forgot_password) {
            showPasswordLostDialog();
        } else if (id == R.id.panelButton) {
            showRegistrationDialog();
        } else if (id == R.id.button_enter) {
            login();
        }
    }

    /**
     * Turns the field's text into a String. An empty field gives "", which validate() rejects.
     */
    private String fromTxt(TextView textView) {
        return textView.getText().toString();
    }

    /**
     * Checks the username first and stops at the first empty field, so only that field gets an
     * error. Both errors are cleared only when both fields are filled.
     */
    private boolean validate() {
        if (TextUtils.isEmpty(fromTxt(textViewUsername))) {
            textViewUsername.setError("Username vuoto");
            return false;
        }

        if (TextUtils.isEmpty(fromTxt(textViewPassword))) {
            textViewPassword.setError("Password vuota");
            return false;
        }

        textViewUsername.setError(null);
        textViewPassword.setError(null);
        return true;
    }

    /**
     * Runs only after validate() passes. The dialog is stored in mProgressDialog and is also
     * captured as pd, so the callbacks dismiss this exact dialog.
     */
    private void login() {
        if (validate()) {
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Operazione in corso");
            // The dialog cannot be cancelled, so the user cannot act until the callback dismisses
            // it. Both success and failure dismiss it, or onDestroy when the screen goes first.
            pd.setCancelable(false);
            pd.show();
            mProgressDialog = pd;

            ServiceInterface.token(this, fromTxt(textViewUsername), fromTxt(textViewPassword), null, new RunnableResponse<TokenResponse>() {
                @Override
                public void success(TokenResponse response) {
                    super.success(response);
                    // A response that arrives after onDestroy is dropped, so no dialog or activity
                    // is started from a destroyed screen.
                    if (isDestroyed()) {
                        return;
                    }
                    pd.dismiss();
                    // A confirmed account goes to the summary. An unconfirmed one opens the
                    // confirmation dialog with the typed username and this token response.
                    if (response.isAccountConfirmed()) {
                        // vai alla schermata riepilogo
                        Intent i = new Intent(ActivityAreaRiservata.this, ActivityRiepilogo.class);
                        i.putExtra(ActivityAreaRiservata.EXTRA_HOMEASUP, mHomeAsUp);
                        i.putExtra(ActivityAreaRiservata.EXTRA_LOGO, mLogoResID);
                        i.putExtra(ActivityAreaRiservata.EXTRA_ACTIONBAR_LOGO, mActionbarLogoResID);
                        startActivity(i);
                        finish();
                    } else {
                        // mostra il dialog di conferma registrazione
                        showConfirmRegistrationDialog(response);
                    }
                }

                @Override
                public void failure(int error, String message) {
                    super.failure(error, message);
                    if (isDestroyed()) {
                        return;
                    }
                    // A failed login keeps the form filled in and shows the server's message in an
                    // "Errore" alert.
                    showDialog("Errore", message);
                    pd.dismiss();
                }
            });
        }
    }

    private void showDialog(String title, String text) {
        new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(text)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }

    /**
     * The fragments below are shown as dialogs under fixed tags through the support fragment
     * manager. Their callbacks come back through onRegister and onRequestResetPasswordPin.
     */
    private void showRegistrationDialog() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentRegistrati dialogFragment = FragmentRegistrati.newInstance();
        dialogFragment.show(fm, "fragment_registration");
    }

    /**
     * The username comes from the form field at the moment the dialog opens, not from the token
     * response.
     */
    private void showConfirmRegistrationDialog(TokenResponse tokenResponse) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentConfermaRegistrazione dialogFragment = FragmentConfermaRegistrazione.newInstance(fromTxt(textViewUsername), tokenResponse);
        dialogFragment.show(fm, "fragment_confirm");
    }

    private void showPasswordLostDialog() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentPasswordDimenticata dialogFragment = FragmentPasswordDimenticata.newInstance();
        dialogFragment.show(fm, "fragment_lostpassword");
    }

    private void showResetPasswordDialog(String username) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentResetPassword dialogFragment = FragmentResetPassword.newInstance(username);
        dialogFragment.show(fm, "fragment_resetpassword");
    }

    /**
     * After registration, the new credentials are put into the form and sent through the same
     * login() path, so validation and the account-confirmation check apply to them too.
     */
    @Override
    public void onRegister(String username, String password) {
        textViewUsername.setText(username);
        textViewPassword.setText(password);

        login();
    }

    /**
     * Opens the reset dialog with the username given by the forgot-password flow, while the reset
     * button opens it with "".
     */
    @Override
    public void onRequestResetPasswordPin(String username) {
        showResetPasswordDialog(username);
    }
}
