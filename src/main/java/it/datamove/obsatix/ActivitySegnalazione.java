/*
 * Runs the report screen: one form fragment, tagged "segn", stays in the main container while a
 * tab strip picks the report type, and a second container holds the list of the user's own
 * reports. Picking a comune, street, day or service puts a list fragment over the form on the back
 * stack. The matching callback then pops the whole back stack and writes the choice into the form,
 * found again by its tag. The comune id comes first from the stored profile and then from the
 * launching intent, and it is saved and restored with the street when the activity is recreated.
 */
package it.datamove.obsatix;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import it.datamove.obsatix.realmobjects.Cliente;
import it.datamove.obsatix.realmobjects.Via;
import it.datamove.differenziatisdk.models.Servizio;
import it.pelnorel.preferences.PreferencesManager;

import java.util.Date;

public class ActivitySegnalazione extends AppCompatActivity implements ClienteSelectListener, ViaSelectListener, GiornoSelectListener,
        ServizioSelectListener, SegnalazioneListener {

    private static final String TAG = "ActivitySegnalazione";

    private int mIDCliente;
    private Via mVia;
    private FragmentSegnalazione fragmentSegnalazione;

    private ViewPager mPager;
    private ViewPagerAdapter mAdapter;
    private int mBaseColor;

    SlidingTabLayout mTabs;
    /**
     * Four titles, one per tab; showAvanzamenti handles exactly positions 0 to 3, so a new title
     * needs a matching case there.
     */
    CharSequence Titles[] = {"SEGNALAZIONI SU SERVIZI", "RIFIUTI ABBANDONATI", "CONTENITORI ROTTI", "LE MIE SEGNALAZIONI"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setSubtitle("Segnalazioni servizi");
        ab.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorSegnalazione)));
        ab.setDisplayShowHomeEnabled(true);

        setContentView(R.layout.activity_segnalazione);

        // This colour drives the tab indicator and is handed to every list fragment opened here,
        // while the action bar keeps its own colour.
        mBaseColor = getResources().getColor(R.color.actionbarColorDoveLoButto);

        mTabs = findViewById(R.id.tabs);
        mTabs.setDistributeEvenly(true);
        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return mBaseColor;
            }
        });
        mTabs.mTextColor = Color.WHITE;

        mAdapter = new ViewPagerAdapter(getSupportFragmentManager(), Titles, Titles.length);
        // The pager is made in code, not taken from the layout; its adapter supplies only tab
        // titles and a count, and tab changes reach this activity through the page-change listener
        // set on the tab strip.
        mPager = new ViewPager(this);
        mPager.setAdapter(mAdapter);
        mTabs.setViewPager(mPager);
        mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Position 0, 1 or 2 sets the form's report type; 3 switches to the list of the
                // user's reports.
                showAvanzamenti(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Order matters: loadArgs runs last and overwrites the profile's comune id with the "IDC"
        // extra, which reads as -1 when the extra is absent.
        loadProfile();
        loadArgs();

        // A recreated activity keeps the form the fragment manager restored, with its entries.
        fragmentSegnalazione = (FragmentSegnalazione) getSupportFragmentManager().findFragmentByTag("segn");
        if (fragmentSegnalazione != null)
            return;

        // A new form gets the comune and street before its commit, so it opens already filled in.
        fragmentSegnalazione = FragmentSegnalazione.newInstance();
        fragmentSegnalazione.updateCliente(mIDCliente);
        fragmentSegnalazione.updateVia(mVia);

        // The "segn" tag is how the callbacks below find the form again; they cast the result with
        // no null check, so the form must be in the manager whenever a picker is open.
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, fragmentSegnalazione, "segn").commit();
    }

    private void loadArgs() {
        mIDCliente = getIntent().getIntExtra("IDC", -1);
        int idvia = getIntent().getIntExtra("IDVIA", -1);
        String descrizioneVia = getIntent().getStringExtra("DESCRIZIONE_VIA");

        // The street is looked up only for a real id; the description may be null and is supplied
        // only for streets split into zones.
        if (idvia != -1)
            mVia = DataManager.getInstance().readVia(this, idvia, descrizioneVia);
    }

    /**
     * Uses the same keys as the launch intent, so onRestoreInstanceState resolves the street the
     * same way loadArgs does. The zone text is stored only for duplicate streets, just as
     * changeServizio passes it only then.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("IDC", mIDCliente);

        if (mVia != null) {
            outState.putInt("IDVIA", mVia.getIDVia());

            if (mVia.isDuplicate())
                outState.putString("DESCRIZIONE_VIA", mVia.getZona());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Android calls this after onCreate, so these values replace those read from the intent;
        // the form itself is not touched here.
        super.onRestoreInstanceState(savedInstanceState);

        mIDCliente = savedInstanceState.getInt("IDC", -1);
        int idvia = savedInstanceState.getInt("IDVIA", -1);
        String descrizioneVia = savedInstanceState.getString("DESCRIZIONE_VIA");

        if (idvia != -1)
            mVia = DataManager.getInstance().readVia(this, idvia, descrizioneVia);
    }

    private void loadProfile() {
        mIDCliente = PreferencesManager.readInt(this, getPackageName() + "_profile", "idcliente", -1);
    }

    /**
     * Containers switch between VISIBLE and INVISIBLE rather than GONE, so both keep their layout
     * space; a position outside 0 to 3 changes nothing.
     */
    private void showAvanzamenti(int position) {
        switch (position) {
            case 0: fragmentSegnalazione.setTipoSegnalazione(0);
                findViewById(R.id.fragment_container_avanzamenti).setVisibility(View.INVISIBLE);
                findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                break;
            case 1: fragmentSegnalazione.setTipoSegnalazione(1);
                findViewById(R.id.fragment_container_avanzamenti).setVisibility(View.INVISIBLE);
                findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                break;
            case 2: fragmentSegnalazione.setTipoSegnalazione(2);
                findViewById(R.id.fragment_container_avanzamenti).setVisibility(View.INVISIBLE);
                findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
                break;
            // Each visit to the last tab commits a new report list in place of the previous one,
            // without a back-stack entry, so back does not undo the switch.
            case 3: getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container_avanzamenti, FragmentListaAvanzamenti.newInstance(mBaseColor), "av").commit();
                findViewById(R.id.fragment_container).setVisibility(View.INVISIBLE);
                findViewById(R.id.fragment_container_avanzamenti).setVisibility(View.VISIBLE);
                break;
        }
    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = this.getCurrentFocus();
        // Without a focused view there is no window token to pass, so nothing is hidden.
        if (view == null)
            return;

        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClienteChange(Cliente cliente) {
        FragmentManager fm = getSupportFragmentManager();
        // Popping with a null name and INCLUSIVE clears every back-stack entry, which removes the
        // open picker and brings the form back before it is updated.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentSegnalazione fr = (FragmentSegnalazione) fm.findFragmentByTag("segn");

        fr.updateCliente(cliente.getIDCliente());
        // Street and service belong to a comune, so both are cleared; the chosen day is kept.
        fr.updateVia(null);
        fr.updateServizio(null);
    }

    @Override
    public void onViaChange(Via via) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentSegnalazione fr = (FragmentSegnalazione) fm.findFragmentByTag("segn");

        // Only the street changes; a service chosen earlier is kept.
        fr.updateVia(via);
    }

    @Override
    public void onGiornoChange(Date date) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentSegnalazione fr = (FragmentSegnalazione) fm.findFragmentByTag("segn");

        fr.updateGiorno(date);
        // The service depends on the day, so the earlier choice is cleared.
        fr.updateServizio(null);
    }

    @Override
    public void onServizioChange(Servizio servizio) {
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentSegnalazione fr = (FragmentSegnalazione) fm.findFragmentByTag("segn");

        fr.updateServizio(servizio);
    }

    @Override
    public void changeCliente() {
        hideKeyboard();
        // Each picker replaces the form in the same container and goes on the back stack, so back
        // returns to the form and a selection callback can pop it. This picker has no fade
        // transition, unlike the others.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, FragmentListaComuni.newInstance(mBaseColor)).addToBackStack(null).commit();
    }

    @Override
    public void changeVia(int idcliente) {
        hideKeyboard();
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, FragmentListaVie.newInstance(idcliente, mBaseColor)).addToBackStack(null).commit();
    }

    @Override
    public void changeGiorno() {
        hideKeyboard();
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, FragmentListaGiorni.newInstance(4, mBaseColor)).addToBackStack(null).commit();
    }

    @Override
    public void changeServizio(int idcliente, Via via, Date data) {
        hideKeyboard();
        // The street must not be null here. Its zone text is passed only for duplicate streets and
        // null otherwise, matching what onSaveInstanceState stores.
        getSupportFragmentManager().beginTransaction().setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).replace(R.id.fragment_container, FragmentListaServizi.newInstance(idcliente, via.getIDVia(), (via.isDuplicate() ? via.getZona() : null), data, mBaseColor)).addToBackStack(null).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        ActionBar actionBar = getSupportActionBar();

        // Home acts as back only while the up arrow is enabled; any other item returns false
        // without reaching the superclass.
        if ((item.getItemId() == android.R.id.home) && actionBar != null && (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0) {
            onBackPressed();
            return true;
        }

        return false;
    }

    /**
     * getItem returns null, so the pager hosts no pages and only the titles and count are used.
     * POSITION_NONE makes the pager treat every item as changed on each data refresh.
     */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        CharSequence Titles[];
        int NumbOfTabs;
        int mCurrentSection = 0;

        public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
            super(fm);

            this.Titles = mTitles;
            this.NumbOfTabs = mNumbOfTabs;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        @Override
        public int getCount() {
            return NumbOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
