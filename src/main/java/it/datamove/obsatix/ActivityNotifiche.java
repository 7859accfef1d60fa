/*
 * Shows received notifications split into two tabs, "Servizi" and "News", each held in its own
 * layout container. Both list fragments are added up front, and switching tabs only toggles which
 * container is visible. The tab strip is driven by a ViewPager built in code, whose adapter
 * supplies only titles and a count and returns no page fragments. Page selection reaches showTab,
 * which maps index 0 to the servizi container and index 1 to the news container.
 */
package it.datamove.obsatix;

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

public class ActivityNotifiche extends AppCompatActivity {
    private static final String TAG = "ActivityNotifiche";
    @SuppressWarnings("FieldCanBeLocal")
    private ViewPager mPager;
    private ViewPagerAdapter mAdapter;
    SlidingTabLayout mTabs;
    /**
     * This order must match showTab: index 0 is the servizi container, index 1 is the news
     * container.
     */
    CharSequence[] mTitles = {"Servizi", "News"};

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle("Notifiche ricevute");
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorSegnalazione)));
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_notifiche);

        mTabs = findViewById(R.id.tabs);
        mTabs.setDistributeEvenly(true);

        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.actionbarColorDoveLoButto);
            }
        });
        // Assigned directly on the field rather than through a setter.
        mTabs.mTextColor = Color.WHITE;

        // The tab count comes from the titles array, so there are exactly two tabs.
        mAdapter =  new ViewPagerAdapter(getSupportFragmentManager(),mTitles, mTitles.length);
        // This pager is created in code and not placed in any layout here. It only gives the tab
        // strip page positions and titles.
        mPager = new ViewPager(this);
        mPager.setAdapter(mAdapter);
        mTabs.setViewPager(mPager);

        // Each selected tab index is forwarded to showTab; scroll events are ignored.
        mTabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                showTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }


        });


        loadArgs();

        // Both fragments are created on every onCreate and put in separate containers under the
        // tags "news" and "servizi".
        Fragment f1 = FragmentListaNotifiche.newInstance(FragmentListaNotifiche.TYPE_NEWS);
        FragmentTransaction ft1 = getSupportFragmentManager().beginTransaction();
        ft1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft1.replace(R.id.fragment_container_news, f1, "news");
        ft1.commit();

        Fragment f2 = FragmentListaNotifiche.newInstance(FragmentListaNotifiche.TYPE_SERVIZI_1);
        FragmentTransaction ft2 = getSupportFragmentManager().beginTransaction();
        ft2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft2.replace(R.id.fragment_container_servizi, f2, "servizi");
        ft2.commit();
        findViewById(R.id.fragment_container_servizi).setVisibility(View.INVISIBLE);
        // Sets the initial state to match the first tab: servizi visible, news invisible.
        showTab(0);

    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    private void loadArgs() {
    }


    private void showTab(int position) {
        // INVISIBLE keeps the hidden container's layout space. Indexes other than 0 and 1 leave
        // both containers as they are.
        switch (position) {
            case 0:
                findViewById(R.id.fragment_container_news).setVisibility(View.INVISIBLE);
                findViewById(R.id.fragment_container_servizi).setVisibility(View.VISIBLE);
                break;
            case 1:
                findViewById(R.id.fragment_container_news).setVisibility(View.VISIBLE);
                findViewById(R.id.fragment_container_servizi).setVisibility(View.INVISIBLE);
                break;
        }
    }

    private void hideKeyboard() {
        // Check if no view has focus:
        View view = getCurrentFocus();
        // Hiding the keyboard needs a focused view's window token, so with no focus there is
        // nothing to do.
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Indexed by getPageTitle; its length is expected to equal NumbOfTabs.
         */
        CharSequence Titles[]; // This will Store the Titles of the Tabs which are Going to be passed when ViewPagerAdapter is created
        int NumbOfTabs; // Store the number of tabs, this will also be passed when the ViewPagerAdapter is created

        /**
         * Kept on the adapter but not read anywhere here.
         */
        int mCurrentSection = 0;

        public ViewPagerAdapter(FragmentManager fm, CharSequence mTitles[], int mNumbOfTabs) {
            super(fm);

            this.Titles = mTitles;
            this.NumbOfTabs = mNumbOfTabs;

        }

        // The pager supplies no fragments; tab content lives in separate containers
        @Override
        public Fragment getItem(int position) {
            return null;
        }

        // This method return the titles for the Tabs in the Tab Strip

        @Override
        public CharSequence getPageTitle(int position) {
            // Throws ArrayIndexOutOfBoundsException for a position outside the array; the count
            // equals the array length, so positions stay 0 and 1.
            return Titles[position];
        }

        // This method return the Number of tabs for the tabs Strip

        @Override
        public int getCount() {
            return NumbOfTabs;
        }

        @Override
        public int getItemPosition(Object obj) {
            // POSITION_NONE tells the pager that no existing item keeps its position when data
            // changes, so pages are rebuilt.
            return POSITION_NONE;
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
