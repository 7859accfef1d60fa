/*
 * Shows the account summary for the stored session and links to the utenze list, the invoices list
 * and a change-password dialog. Intent extras choose between the up arrow and an action-bar logo,
 * and goLogin passes the same extras on to the login screen. onCreate finishes if no session is
 * saved. Otherwise updateGui shows the client code from the token, and getProfile runs the user
 * call and then the soggetti call. Each success stores its response in a field, and the last
 * success calls updateGui again to fill in the remaining fields. Logout clears the session before
 * going to login; a -2 result from either call goes to login without clearing it.
 */
package it.obsatix.areariservata.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import it.datamove.differenziatisdk.network.RunnableResponse;
import it.obsatix.areariservata.R;
import it.obsatix.areariservata.ServiceInterface;
import it.obsatix.areariservata.SessionManager;
import it.obsatix.areariservata.fragments.FragmentChangePassword;
import it.obsatix.areariservata.models.SoggettiResponse;
import it.obsatix.areariservata.models.TokenResponse;
import it.obsatix.areariservata.models.UserResponse;

public class ActivityRiepilogo extends AppCompatActivity implements View.OnClickListener {

    /**
     * These three extra keys are read in onCreate and written again by goLogin, so the login
     * screen gets the same display settings.
     */
    public static final String EXTRA_ACTIONBAR_LOGO = "actionbar_logo";
    public static final String EXTRA_HOMEASUP = "hau";
    public static final String EXTRA_LOGO = "logo";
    private static final String TAG = "ActivityRiepilogo";
    /**
     * The value 0 means that no logo resource was passed in.
     */
    private int mActionbarLogoResID;
    private int mBaseColor;
    private int mLogoResID;
    private SoggettiResponse mSoggettoResponse;
    private TokenResponse mTokenResponse;
    private TextView textViewCodiceCliente;
    private TextView textViewCodiceFiscale;
    private TextView textViewEmail;
    private TextView textViewIndirizzo;
    private TextView textViewNominativo;
    private TextView textViewPassword;
    private TextView textViewTelefono;
    private TextView textViewUsername;
    private UserResponse mUserResponse;
    private ProgressDialog mProgressDialog;
    private boolean mHomeAsUp =false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar ab = getSupportActionBar();
        // Missing extras fall back to the defaults: no up arrow and 0 for both logos.
        mHomeAsUp = getIntent().getBooleanExtra(EXTRA_HOMEASUP, false);
        mLogoResID = getIntent().getIntExtra(EXTRA_LOGO, 0);
        mActionbarLogoResID = getIntent().getIntExtra(EXTRA_ACTIONBAR_LOGO, 0);

        ab.setDisplayHomeAsUpEnabled(mHomeAsUp);
        ab.setSubtitle(R.string.riepilogo);
        mBaseColor = getResources().getColor(R.color.areaRiservataColor);
        ab.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        // The logo is used only without the up arrow and when an id was given. For example,
        // hau=false with a non-zero actionbar_logo shows the logo; hau=true ignores it.
        if(!mHomeAsUp) {
            if(mActionbarLogoResID!=0) {
                ab.setLogo(mActionbarLogoResID);
                ab.setDisplayUseLogoEnabled(true);
            }
        }
        ab.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_riepilogo);

        textViewNominativo = findViewById(R.id.nominativo);
        textViewUsername = findViewById(R.id.username);
        textViewPassword = findViewById(R.id.password);
        textViewCodiceCliente = findViewById(R.id.codice_cliente);
        textViewCodiceFiscale = findViewById(R.id.codice_fiscale);
        textViewIndirizzo = findViewById(R.id.indirizzo);
        textViewTelefono = findViewById(R.id.telefono);
        textViewEmail = findViewById(R.id.email);

        findViewById(R.id.button_utenze).setOnClickListener(this);
        findViewById(R.id.button_fatture).setOnClickListener(this);
        findViewById(R.id.password).setOnClickListener(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // The session check runs after the views are bound, so a missing session closes the screen
        // before any request is sent.
        mTokenResponse = SessionManager.readSession(this);
        if (mTokenResponse == null) {
            finish();
            return;
        }
        // Both responses are still null at this point, so this first call fills only the client
        // code taken from the token.
        updateGui();
        getProfile();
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
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_riepilogo, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The stored session is cleared before going to login, so the login screen starts without
        // it.
        if (id == R.id.action_logout) {
            SessionManager.clear(this);
            goLogin(true);
            return true;
        } else if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return false;
    }

    /**
     * Passes the force flag and the three display extras on to the login screen. It then finishes
     * this screen, so pressing back from login does not come back here.
     */
    private void goLogin(boolean force) {
        Intent i = new Intent(this, ActivityAreaRiservata.class);
        i.putExtra("force", force);
        i.putExtra(EXTRA_HOMEASUP, mHomeAsUp);
        i.putExtra(EXTRA_LOGO ,mLogoResID);
        i.putExtra(EXTRA_ACTIONBAR_LOGO, mActionbarLogoResID);
        startActivity(i);
        finish();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.button_utenze) {
            startActivity(new Intent(this, ActivityListaUtenze.class));
        } else if (id == R.id.button_fatture) {
            startActivity(new Intent(this, ActivityListaFatture.class));
        } else if (id == R.id.password) {
            // Opens the change-password dialog from the fragment manager under a fixed tag.
            FragmentManager fm = getSupportFragmentManager();
            FragmentChangePassword f = FragmentChangePassword.newInstance();
            f.show(fm, "fragment_change_password");
        }
    }

    /**
     * Runs user, then soggetti, one after the other. One non-cancelable dialog covers both calls
     * and is dismissed by whichever callback ends the chain, or in onDestroy when the screen goes
     * first.
     */
    private void getProfile() {
        final ProgressDialog pd = new ProgressDialog(this);
        pd.setMessage("Operazione in corso");
        pd.setCancelable(false);
        pd.show();
        mProgressDialog = pd;
        // The soggetti call starts only after the user call succeeds. A failure in either call
        // ends the chain, and that failure callback dismisses the dialog.
        ServiceInterface.user(this, mTokenResponse, new RunnableResponse<UserResponse>() {
            @Override
            public void success(UserResponse response) {
                super.success(response);
                if (isDestroyed()) {
                    return;
                }
                ActivityRiepilogo.this.mUserResponse = response;
                // Reads the stored session again, so the soggetti call uses the token stored now
                // rather than the one read in onCreate.
                ActivityRiepilogo.this.mTokenResponse = SessionManager.readSession(ActivityRiepilogo.this);
                ServiceInterface.soggetti(ActivityRiepilogo.this, mTokenResponse, new RunnableResponse<SoggettiResponse>() {
                    @Override
                    public void success(SoggettiResponse response) {
                        super.success(response);
                        if (isDestroyed()) {
                            return;
                        }
                        // The dialog is dismissed only here or in a failure callback, because the
                        // user success path does not dismiss it.
                        pd.dismiss();
                        ActivityRiepilogo.this.mSoggettoResponse = response;
                        // Both responses are now set, so every field is filled: the user fields
                        // from the first call and the soggetto fields from this one.
                        updateGui();
                    }

                    @Override
                    public void failure(int resultCode, String response) {
                        super.failure(resultCode, response);
                        if (isDestroyed()) {
                            return;
                        }
                        pd.dismiss();
                        // -2: session expired, back to login
                        if (resultCode == -2) {
                            ActivityRiepilogo.this.goLogin(true);
                            ActivityRiepilogo.this.finish();
                        } else {
                            showDialog("Errore", response);
                        }
                    }
                });
            }

            @Override
            public void failure(int resultCode, String response) {
                super.failure(resultCode, response);
                if (isDestroyed()) {
                    return;
                }
                pd.dismiss();
                // -2: session expired, back to login
                if (resultCode == -2) {
                    ActivityRiepilogo.this.goLogin(true);
                    ActivityRiepilogo.this.finish();
                } else {
                    showDialog("Errore", response);
                }
            }
        });

    }

    private void updateGui() {
        // The client code always comes from the token. The other fields are filled only once their
        // response has been stored, so they stay as laid out until then.
        textViewCodiceCliente.setText(mTokenResponse.getCodCliente());
        if (mUserResponse != null) {
            textViewUsername.setText(mUserResponse.getUsername());
            textViewTelefono.setText(mUserResponse.getTelefono());
            textViewEmail.setText(mUserResponse.getEmail());
        }
        if (mSoggettoResponse != null) {
            textViewCodiceFiscale.setText(mSoggettoResponse.getCodiceFiscale());
            textViewIndirizzo.setText(mSoggettoResponse.getIndirizzo());
            textViewNominativo.setText(mSoggettoResponse.getNominativo());
        }
    }

    private void showDialog(final String title, final String message) {
        AlertDialog.Builder builder;
        // The alert is built on this screen, so it shows over the summary with a single OK button
        // that just closes it.
        builder = new AlertDialog.Builder(ActivityRiepilogo.this);
        builder
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("OK", null)
                .create()
                .show();
    }
}
