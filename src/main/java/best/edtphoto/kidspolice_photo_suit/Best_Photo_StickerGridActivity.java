/*
 * Screen that holds a ViewPager with a single StickerFragment page, tabs linked to the pager, a
 * back button and an optional adaptive banner. The page list is filled after the adapter is
 * attached. This works because the adapter reads fragments only when the pager requests a page,
 * and that happens at layout time. The last selected page index is kept in a static field and
 * restored when the screen opens again. Tab selection changes restyle each tab's custom text view
 * with a font and a color.
 */
package best.edtphoto.kidspolice_photo_suit;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

public class Best_Photo_StickerGridActivity extends AppCompatActivity {

    ImageView backButton;
    ArrayList<Fragment> fragments;
    StickerPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private AdView adView;
    private FrameLayout adContainer;
    /**
     * Static, so the index survives this activity being closed and reopened within the same
     * process, and setCurrentItem restores it at the end of onCreate.
     */
    public static int selectedTab;
    /**
     * Static, so a bitmap stored here outlives the activity until it is replaced or the process
     * ends.
     */
    public static Bitmap stickerBitmap;
    private AdSize buildAdSize() {

        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.best_photo_activity_add_sticker);
        if (AdsHelper.shouldShowAds(this)) {
            this.findViewById(R.id.adlayout).setVisibility(View.VISIBLE);
            adContainer = findViewById(R.id.ad_view_container);
            adView= new AdView(this);
            adView.setAdUnitId(getString(R.string.banner));
            adContainer.addView(adView);
            loadBannerAd();
        }else{
            this.findViewById(R.id.adlayout).setVisibility(View.GONE);
        }

        fragments = new ArrayList<>();

        this.viewPager = findViewById(R.id.suitviewpager);
        this.tabLayout = findViewById(R.id.suittablayout);
        // The count is fixed at 1, so only fragments.get(0) is ever requested; adding a second
        // page needs both a larger count and another list entry.
        pagerAdapter = new StickerPagerAdapter(getSupportFragmentManager(), 1);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        fragments.add(new StickerFragment());

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Recorded on every page change so that a reopened screen starts on the same page.
                selectedTab = position;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
            public void onTabReselected(TabLayout.Tab tab) {
            }

            public void onTabSelected(TabLayout.Tab tab) {

                try {
                    int position = tab.getPosition();
                    // Exceptions are ignored, so a tab that has no custom view, or no view with
                    // the ID tab, simply stays unstyled.
                    pagerAdapter.styleSelectedTab(tabLayout, position);
                } catch (Exception exception) {
                }
            }

            public void onTabUnselected(TabLayout.Tab tab) {

                try {
                    int position = tab.getPosition();
                    pagerAdapter.styleUnselectedTab(tabLayout, position);
                } catch (Exception exception) {
                }
            }
        };
        this.tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        try {
            // Styles the remembered tab at start-up, because the listener added above reacts only
            // to later changes.
            pagerAdapter.styleSelectedTab(this.tabLayout, selectedTab);
        } catch (Exception e) {
        }
        // With one page, selectedTab is normally 0; the pager clamps any other stored value into
        // the range 0 to count minus 1.
        this.viewPager.setCurrentItem(selectedTab, true);
        backButton = findViewById(R.id.imageViewBack);
        backButton.setOnClickListener(v -> onBackClick(v));
    }

    private void onBackClick(View v) {
        // Disabled so a repeated tap while the screen is finishing has no further effect.
        backButton.setEnabled(false);
        finish();
    }
    class StickerPagerAdapter extends FragmentPagerAdapter {
        int count;

        public StickerPagerAdapter(FragmentManager supportFragmentManager, int pageCount) {
            super(supportFragmentManager);
            count = pageCount;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the same stored instance each time; FragmentPagerAdapter calls getItem only
            // when the fragment manager has no fragment for that position yet.
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return count;
        }

        void styleSelectedTab(TabLayout tabLayout, int position) {
            // getTabAt gives null for an index out of range, and getCustomView gives null when no
            // custom view was set; either case throws here, and the callers catch it.
            TextView tabTextView = tabLayout.getTabAt(position).getCustomView().findViewById(R.id.tab);
            tabTextView.setTypeface(Best_Photo_CustomTextView.loadFont(Best_Photo_StickerGridActivity.this));
            // Selected tabs get the color #D7A8A1, and styleUnselectedTab gives unselected tabs
            // the white color resource; both use the same font.
            tabTextView.setTextColor(Color.parseColor("#D7A8A1"));
        }

        void styleUnselectedTab(TabLayout tabLayout, int position) {
            TextView tabTextView = tabLayout.getTabAt(position).getCustomView().findViewById(R.id.tab);
            tabTextView.setTypeface(Best_Photo_CustomTextView.loadFont(Best_Photo_StickerGridActivity.this));
            tabTextView.setTextColor(getResources().getColor(R.color.white));
        }


    }

    private void loadBannerAd() {
        AdRequest adRequest = new AdRequest.Builder().build();

        // Set the adaptive ad size on the ad view.
        AdSize adSize = buildAdSize();
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        adView.loadAd(adRequest);
    }
}
