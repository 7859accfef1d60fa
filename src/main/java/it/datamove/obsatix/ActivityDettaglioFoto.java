/*
 * Shows a list of photo paths in a swipeable pager and lets the user remove the selected one. The
 * remaining paths go back to the caller under the same extra key they arrived with. The photos
 * list is shared by the pager adapter and removePage. selectedPage is updated by the page listener
 * and read by the remove button. Back, Up and removing the last photo all finish through end.
 */
package it.datamove.obsatix;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;

public class ActivityDettaglioFoto extends AppCompatActivity{
    private ArrayList<String> photos;
    private ViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    /**
     * Starts at 0 to match the pager's first page; only onPageSelected updates it afterwards.
     */
    private int selectedPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setSubtitle(getString(R.string.foto_allegate));
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbarColorSegnalazione)));
        actionBar.setDisplayShowHomeEnabled(true);
        setContentView(R.layout.activity_dettaglio_foto);

        Intent i = getIntent();
        String[] photosArr = i.getStringArrayExtra(getString(R.string.extra_picked_photos));
        photos = new ArrayList<>();
        // The array is copied into an ArrayList because a list from Arrays.asList has a fixed size
        // and could not shrink in removePage.
        photos.addAll(Arrays.asList(photosArr));

        mPager = findViewById(R.id.pager);
        mPagerAdapter = new ScreenSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
            }
        });

        Button btnRimuovi = findViewById(R.id.rimuovi_foto);
        btnRimuovi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removePage(selectedPage);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                end();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void end() {
        Intent returnIntent = new Intent();
        // The result is RESULT_OK with the current paths whether or not anything was removed, so
        // the caller always receives the list.
        String[] pathsArray = photos.toArray(new String[photos.size()]);
        returnIntent.putExtra(getString(R.string.extra_picked_photos),pathsArray);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    /**
     * Back returns the edited list instead of the default cancelled result.
     */
    @Override
    public void onBackPressed() {
        end();
    }

    /**
     * Example with three photos. Removing the last one while it is shown first moves the pager to
     * page 1, then removes page 2. Removing page 0 while it is shown first moves to page 1,
     * removes it, then returns to page 0. A middle page is removed in place. Indexes outside
     * 0..count-1 are ignored.
     */
    public void removePage(int index) {
        if (index >= 0 && index < mPagerAdapter.getCount()) {
            if (index == mPager.getCurrentItem()) {
                if (index == mPagerAdapter.getCount() - 1) {
                    mPager.setCurrentItem(index - 1);
                } else if (index == 0) {
                    mPager.setCurrentItem(1);
                }
            }

            photos.remove(index);
            mPagerAdapter.notifyDataSetChanged();
            // The former second photo now takes the first page, where the pager goes back to.
            if (index == 0)
                mPager.setCurrentItem(0);

            // When the list becomes empty, the activity closes with an empty array as its result.
            if (photos.size() == 0) {
                end();
            }
        }
    }


    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter {
        public ScreenSlidePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Builds each page from the current photos list, so a rebuilt page reflects removals.
            return DettaglioFotoSlideFragment.create(photos.get(position));
        }

        @Override
        public int getCount() {
            return photos.size();
        }

        @Override
        public int getItemPosition(Object object){
            // POSITION_NONE makes notifyDataSetChanged rebuild every page, so a removed photo's
            // fragment does not linger.
            return POSITION_NONE;
        }
    }

}
