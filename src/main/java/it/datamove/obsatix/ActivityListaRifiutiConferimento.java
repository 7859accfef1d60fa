package it.datamove.obsatix;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import it.datamove.obsatix.realmobjects.Conferimento;

/**
 * Pager for one collection mode. The first tab lists accepted items. The second tab lists
 * non-accepted items and exists only when there are any.
 */
public class ActivityListaRifiutiConferimento extends AppCompatActivity {

    ViewPager mPager;
    SlidingTabLayout mTabs;
    ViewPagerAdapter mAdapter;
    private int mBaseColor;
    /**
     * Titles are indexed by page position. When mNumTabs is 1, only the first title is used.
     */
    CharSequence[] mTitles = { "Cosa mettere", "Cosa non mettere" };
    private int mNumTabs = 2;
    private int mIDModalitaConferimento;
    private String mDescrizioneModalitaConferimento;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final ActionBar actionBar = getSupportActionBar();

        // Leggiamo argomenti
        loadArgs();

        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(mDescrizioneModalitaConferimento);
        mBaseColor = getResources().getColor(R.color.actionbarColorDoveLoButto);
        actionBar.setBackgroundDrawable(new ColorDrawable(mBaseColor));
        actionBar.setDisplayShowHomeEnabled(true);


        // Applica il layout
        setContentView(R.layout.activity_lista_rifiuti_conferimento);


        // Creiamo un'istanza del ViewPagerAdapter, stiamo passando fragment manager
        // Titoli delle tab, numero delle tab
        mAdapter =  new ViewPagerAdapter(getSupportFragmentManager(), mTitles, mNumTabs);


        // Assegnamo al ViewPager l'adapter appena creato
        mPager = findViewById(R.id.pager);
        mPager.setAdapter(mAdapter);


        // Assegnamo il SlidingTabLayout grafico al ViewPager
        // Il setDistributeEvenly assicura che la tab vengano visualizzate tutte
        // con grandezza identica
        mTabs = findViewById(R.id.tabs);
        mTabs.setDistributeEvenly(true);

        // Impostiamo il colare delle tab dish scroll sullo schermo
        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });
        // Opaque white in ARGB.
        mTabs.mTextColor = 0xFFFFFFFF;

        // Assegnamo a ViewPager alla nostra SlidingTabLayout
        mTabs.setViewPager(mPager);
    }

    private void loadArgs() {

        // Carichiamo l'id del conferimento e la descrizione del conferimento
        mIDModalitaConferimento = getIntent().getIntExtra("IDMODCONF", -1);
        mDescrizioneModalitaConferimento = getIntent().getStringExtra("DESCMODCONF");

        // Se il conferimento non ha rifiuti non ammessi, non mostra la seconda tab
        Conferimento conferimento = DataManager.getInstance().readConferimento(this, mIDModalitaConferimento);
        // With no non-accepted items, getCount returns 1 and the second tab never appears.
        if (conferimento.getRifiutiNonAmmessi().size() > 0) {
            mNumTabs = 2;
        } else {
            mNumTabs = 1;
        }
    }


    /*
    View Pager Adapter
    */
    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
        int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created


        // Build a Constructor and assign the passed Values to appropriate values in the class
        public ViewPagerAdapter(FragmentManager fm,CharSequence mTitles[], int mNumbOfTabs) {
            super(fm);

            this.Titles = mTitles;
            this.NumbOfTabs = mNumbOfTabs;


        }

        //This method return the fragment for the every position in the View Pager
        @Override
        public Fragment getItem(int position) {

            // Di testa mettiamo quelli che vanno messi mettere
            if(position == 0) {

                // Page 0 gets list type 0 and any other page gets type 1. Fragments read
                // mIDModalitaConferimento and mBaseColor when they are created, so both must be
                // set before the pager asks for pages.
                return FragmentListaRifiutiConferimento.newInstance(mIDModalitaConferimento, 0, mBaseColor);

            } else {
                // Successivamente quelli che non si devono mettere
                return FragmentListaRifiutiConferimento.newInstance(mIDModalitaConferimento, 1, mBaseColor);
            }
        }

        //This method return the titles for the Tabs in the Tab Strip
        @Override
        public CharSequence getPageTitle(int position) {
            return Titles[position];
        }

        // This method return the Number of tabs for the tabs Strip
        @Override
        public int getCount() {
            return NumbOfTabs;
        }
    }
}
