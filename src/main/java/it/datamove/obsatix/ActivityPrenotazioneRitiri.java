/*
 * Booking screen for pickups, with one call button. The button's view tag holds the phone number,
 * and a click opens the phone dialer prefilled with it.
 */
package it.datamove.obsatix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class ActivityPrenotazioneRitiri extends AppCompatActivity implements View.OnClickListener {
    @SuppressWarnings("unused")
    private static final String TAG = "ActivityPrenotazioneRitiri";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("Prenotazione ritiri");
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorPrenotazione)));
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_prenotazione_ritiri);

        setupButtons();
    }

    private void setupButtons() {
        View b;

        b = findViewById(R.id.call1);
        b.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        String phone = null;

        if (view.getId() == R.id.call1) {
            // The tag must be a String, otherwise the cast throws ClassCastException. A missing
            // tag gives null and the click does nothing.
            phone = (String) view.getTag();
        }

        if (phone != null) {
            // ACTION_DIAL only opens the dialer with the number filled in; the user still places
            // the call.
            Intent intent = new Intent(Intent.ACTION_DIAL);
            // The "tel:" scheme is what makes the dialer accept the number.
            intent.setData(Uri.parse("tel:" + phone));
            startActivity(intent);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBar actionBar = getSupportActionBar();
        if (item.getItemId() == android.R.id.home && actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            onBackPressed();
            return true;
        }
        return false;
    }


}
