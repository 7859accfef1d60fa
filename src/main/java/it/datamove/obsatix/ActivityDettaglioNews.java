/*
 * Shows one News item received serialized under "NEWS": its date, title, HTML body, first image
 * and a tappable row per attachment. loadArgs must run before updateGui, because updateGui reads
 * every field from mNews. The news item is also stored in and read back from the saved instance
 * state under the same key.
 */
package it.datamove.obsatix;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import it.datamove.differenziatisdk.models.News;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityDettaglioNews extends AppCompatActivity {
    private static final String TAG = "ActivityDettaglioNews";
    private News mNews;
    private TextView mTitolo;
    private WebView mTesto;

    /**
     * Static and shared by all instances of this activity; it turns the news Data string into a
     * Date that is shown in the locale's date style.
     */
    static SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'hh:mm:ss");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("Dettaglio news");
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorNews)));
        actionBar.setDisplayShowHomeEnabled(true);
        loadArgs();
        setContentView(R.layout.activity_dettaglio_news);
        mTitolo = findViewById(R.id.titolo);
        mTesto = findViewById(R.id.testo);
        updateGui();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void updateGui() {
        try {
            Date d = df.parse(mNews.Data);
            TextView tvData = findViewById(R.id.data);
            tvData.setText(DateFormat.getDateInstance().format(d));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        mTitolo.setText(mNews.Titolo);
        // The formatted text is preferred; the plain Testo is used when the formatted one is null
        // or empty.
        String testo = TextUtils.isEmpty(mNews.TestoFormattato)?mNews.Testo:mNews.TestoFormattato;
        // The body is loaded as UTF-8 HTML with no base URL.
        mTesto.loadDataWithBaseURL(null, testo, "text/html; charset=UTF-8", "UTF-8", null);
        ImageView iv = findViewById(R.id.image);
        // Only the first image is shown. The launcher icon serves as the placeholder while it
        // loads and as the image when there are none.
        if (mNews.Immagini != null && mNews.Immagini.size() > 0) {
            Glide.with(this).load(mNews.Immagini.get(0).Url).centerInside().placeholder(R.mipmap.ic_launcher).into(iv);
        }else{
            iv.setImageResource(R.mipmap.ic_launcher);
        }
        ViewGroup vgAllegati = findViewById(R.id.allegati);
        // Clearing first keeps a second call from duplicating the attachment rows.
        vgAllegati.removeAllViews();
        for(News.Allegato a:mNews.Allegati){
            View v = getLayoutInflater().inflate(R.layout.inc_allegato, null);
            vgAllegati.addView(v);
            final Uri url = Uri.parse(a.Url);
            // The row title is the last path segment of the URL; for example, a URL ending in
            // "/docs/orario.pdf" shows "orario.pdf".
            File f = new File(""+url);
            TextView tvTitolo = v.findViewById(R.id.titolo);
            tvTitolo.setText(f.getName());
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW leaves it to the system to pick an app that can open the
                    // attachment URL.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(url);
                    startActivity(intent);
                }
            });
        }
    }

    private void loadArgs() {
        mNews = (News) getIntent().getSerializableExtra("NEWS");
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putSerializable("NEWS", mNews);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This runs after onCreate, so the screen has already been built from the intent's copy.
        mNews = (News) savedInstanceState.getSerializable("NEWS");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBar actionBar = getSupportActionBar();
        // Up acts like Back only while the home-as-up option is set.
        if ((android.R.id.home == item.getItemId()) && (actionBar != null)) {
            if ((actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
                onBackPressed();
                return true;
            }
        }
        return false;
    }
}
