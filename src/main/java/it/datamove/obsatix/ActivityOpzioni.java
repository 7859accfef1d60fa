/*
 * User options screen: hosts the options fragment and turns each numeric option it reports into
 * the activity to launch. The menu's info item opens a dialog showing a bundled HTML page in a
 * WebView. mBaseColor is read once in onCreate and passed to the options fragment.
 */
package it.datamove.obsatix;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import it.obsatix.areariservata.activities.ActivityAreaRiservata;

public class ActivityOpzioni extends AppCompatActivity implements OpzioneSelectListener {
    @SuppressWarnings("unused")
    private static final String TAG = "ActivityOpzioni";

    private int mBaseColor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("Opzioni utente");
        mBaseColor = getResources().getColor(R.color.actionbarColorRegistrazione);
        actionBar.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_opzioni);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.replace(R.id.fragment_container, FragmentOpzioni.newInstance(mBaseColor));
        ft.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Supplies the action_info item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.menu_registrazione, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBar actionBar = getSupportActionBar();
        if (item.getItemId() == android.R.id.home && actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            onBackPressed();
            return true;
        }

        if (item.getItemId() == R.id.action_info) {
            // Inflated with no parent because the dialog becomes its container through setView.
            WebView wv = (WebView) getLayoutInflater().inflate(R.layout.inc_webview, null);
            new AlertDialog.Builder(this)
                    .setTitle("Informazioni")
                    .setView(wv)
                    .setCancelable(true)
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        // The positive button of an AlertDialog dismisses it, so no extra action
                        // is needed.
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    })
                    .show();
            wv.loadUrl("file:///android_asset/eula_sottoscrizioni.html");
            return true;
        }


        return false;
    }

    @Override
    public void onOpzioneChange(int opzione) {
        // Codes 1 to 4 each open a fixed screen. Any other value, such as 0 or 7, falls to the
        // default and opens ActivityRegistrazione.
        Intent intent = new Intent();
        switch (opzione) {
            case 1:
                intent.setClass(this, ActivityAreaRiservata.class);
                // Extras read by ActivityAreaRiservata: a boolean under "hau" and a drawable
                // resource id under "logo".
                intent.putExtra("hau", true);
                intent.putExtra("logo", R.drawable.ic_soraris_logo);
                break;
            case 2:
                intent.setClass(this, ActivityListaSubscriptions.class);
                break;
            case 3:
                intent.setClass(this, ActivityListaServiziSubscriptions.class);
                break;
            case 4:
                intent.setClass(this, ActivityNotifiche.class);
                break;
            default:
                intent.setClass(this, ActivityRegistrazione.class);
                break;
        }
        startActivity(intent);
    }
}
