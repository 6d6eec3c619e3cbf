/*
 * Hosts a swipeable pager of song lists with a custom icon-and-label tab strip, and records in the
 * shared AppManager which list the user is on. onCreateView builds the pager first, then binds the
 * TabLayout to it, then swaps each tab's view for an inflated one, so setUpTabs depends on
 * setupWithViewPager having created the tabs. A tab listener recolors and resizes the custom views
 * as the selection moves, and scrolls the current list back when its tab is tapped again. When
 * MainHelper's config2VersionCode is nonzero, only the first page exists and the strip has a
 * single tab.
 */
package com.VelriTix.music.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.VelriTix.music.R;
import com.VelriTix.music.adapters.SectionPageAdapter;
import com.VelriTix.music.custom.CustomTabsFragment;
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.Constants;
import com.VelriTix.music.utilities.NetworkUtils;
import com.VelriTix.music.utilities.Utility;
import com.google.android.material.tabs.TabLayout;

public class HomeFragment extends CustomTabsFragment {

    /**
     * Assigned in onCreateView before the tab listener is attached, so onTabSelected can write the
     * song source into it.
     */
    private AppManager appManager;
    //Fragments
    private Fragment topFragment = new TopFragment();
    /**
     * Created once with this fragment and reused as pager pages; onTabReselected casts these
     * fields to their concrete types, so they must keep holding those types.
     */
    private Fragment newsFragment = new NewSongsFragment();
    private Fragment trendingFragment = new TrendingFragment();
    /**
     * Indexed by tab position in setUpTabs, so the order must match the order pages are added in
     * setUpViewPager: top, new, trending.
     */
    private final int[] tabIcons = {
            R.drawable.star,
            R.drawable.new_songs_3,
            R.drawable.trending,
    };
    /**
     * Read in step with tabIcons; in single-page mode setUpTabs loops over one tab, so only index
     * 0 is used.
     */
    private final int[] tabLabels = {
            R.string.toolbar_top,
            R.string.toolbar_new,
            R.string.toolbar_trending,
    };
    /**
     * Only looked up here and handed out through getHomeSelectionText; this class never writes to
     * it.
     */
    private TextView homeSelectionText;

    public HomeFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_home, container, false);

        this.appManager = AppManager.getInstance();
        homeSelectionText = root.findViewById(R.id.songs_selection_text);
        // The pager gets its adapter before the tab layout is bound, because setupWithViewPager
        // builds one tab per adapter page; with no adapter there would be no tabs for setUpTabs to
        // decorate.
        this.viewPager = root.findViewById(R.id.container);
        setUpViewPager(this.viewPager);

        this.tabLayout = root.findViewById(R.id.tabs);
        this.tabLayout.setupWithViewPager(this.viewPager);

        setUpTabs(this.tabLayout);



        // Added after setUpTabs so the custom views already exist when the listener first fires,
        // as it does from setInitialActiveTab below.
        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView txt;
                ImageView img;

                // A tab without a custom view is left untouched, and in that case the song source
                // is not updated either.
                if (tab.getCustomView() != null) {
                    txt = tab.getCustomView().findViewById(R.id.tab_btn_text);
                    img = tab.getCustomView().findViewById(R.id.tab_btn_icon);

                if (getContext() != null){
                    txt.setTextColor(Utility.colorFromAttr(getContext(), R.attr.MP3topbardrawablescolor));
                    img.setColorFilter(Utility.colorFromAttr(getContext(), R.attr.MP3topbardrawablescolor));
                }

                // Resizing sits outside the context check, so the icon still grows even when the
                // colors could not be resolved.
                Utility.changeViewSize(getActivity(), img, Constants.TAB_MENU_ICON_SELECTED_DP);


                // Position maps to a source tag: 0 gives fromTop, 1 gives fromNew when online and
                // fromDownloads when offline, any other gives fromTrending. Position 1 sets
                // nothing if the fragment has no activity.
                if (tab.getPosition() == 0) {
                    appManager.setActualSongIsFrom("fromTop");
                } else if (tab.getPosition() == 1) {
                    if (getActivity() != null) {
                        if (NetworkUtils.isThereConnection(getActivity())) {
                            appManager.setActualSongIsFrom("fromNew");
                        } else {
                            appManager.setActualSongIsFrom("fromDownloads");
                        }
                    }
                } else {
                    appManager.setActualSongIsFrom("fromTrending");
                }
            }
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            TextView txt;
            ImageView img;

                // Mirrors onTabSelected with the unselected color and smaller icon size, but never
                // changes the song source.
                if (tab.getCustomView() != null) {
                    txt = tab.getCustomView().findViewById(R.id.tab_btn_text);
                    img = tab.getCustomView().findViewById(R.id.tab_btn_icon);

                    if (getContext() != null){
                        txt.setTextColor(Utility.colorFromAttr(getContext(), R.attr.MP3tabsunselectedcolor));
                        img.setColorFilter(Utility.colorFromAttr(getContext(), R.attr.MP3tabsunselectedcolor));
                    }

                    Utility.changeViewSize(getActivity(), img, Constants.TAB_MENU_ICON_UNSELECTED_DP);

                }
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            // Each branch scrolls the list of the tab tapped again back through
            // resetRecyclerviewPosition; any exception thrown is printed and otherwise ignored.
            try {
                if (tab.getPosition() == 0) {
                    ((TopFragment) topFragment).resetRecyclerviewPosition();
                } else if (tab.getPosition() == 1) {
                    ((NewSongsFragment) newsFragment).resetRecyclerviewPosition();
                } else {
                    ((TrendingFragment) trendingFragment).resetRecyclerviewPosition();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    });

        if (getContext() != null) {
        tabLayout.setSelectedTabIndicatorColor(Utility.colorFromAttr(getContext(), R.attr.MP3tabsindicatorcolor));
    }

        setInitialActiveTab();

        return root;
}

    private void setUpViewPager(ViewPager viewPager) {
        SectionPageAdapter adapter = new SectionPageAdapter(getChildFragmentManager());
        adapter.addFragment(this.topFragment,getString(R.string.toolbar_top));
        // The second and third pages are added only when config2VersionCode is 0. With three
        // pages, an offscreen limit of 2 keeps every page alive from any position: from page 0,
        // pages 1 and 2 are both within two steps.
        if (MainHelper.getInstance().config2VersionCode == 0) {
            adapter.addFragment(this.newsFragment,getString(R.string.toolbar_new));
            adapter.addFragment(this.trendingFragment,getString(R.string.toolbar_trending));
            viewPager.setOffscreenPageLimit(2);
        }
        viewPager.setAdapter(adapter);
    }

    private void setUpTabs(TabLayout tabLayout) {
        try {
            for (int i = 0; i < tabLayout.getTabCount(); i++) {
                // Each tab gets its own inflated view. The loop runs inside the OutOfMemoryError
                // catch, so such an error ends the loop at the failing tab and later tabs keep
                // their default views.
                LinearLayout customTab = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.item_in_device_tab_btn_2, null); //Custom layout and id

                TextView txt = customTab.findViewById(R.id.tab_btn_text);  //Auxiliar text
                ImageView img = customTab.findViewById(R.id.tab_btn_icon); //Auxiliar Icon

                txt.setText(getResources().getString(tabLabels[i]));  //Here set Text to the auxiliar text object
                img.setImageResource(tabIcons[i]);

                if (getContext() != null) {
                    if (i == 0) {
                        txt.setTextColor(Utility.colorFromAttr(getContext(), R.attr.MP3topbardrawablescolor));
                        img.setColorFilter(Utility.colorFromAttr(getContext(), R.attr.MP3topbardrawablescolor));
                    } else {
                        txt.setTextColor(Utility.colorFromAttr(getContext(), R.attr.MP3tabsunselectedcolor));
                        img.setColorFilter(Utility.colorFromAttr(getContext(), R.attr.MP3tabsunselectedcolor));
                    }
                }

                // Tab 0 was given the selected colors above to match the pager opening on its
                // first page; getTabAt(i) is non-null because i is below the tab count.
                tabLayout.getTabAt(i).setCustomView(customTab);
            }
        }catch (OutOfMemoryError e){
            e.printStackTrace();
        }
    }

    public void setInitialActiveTab() {
        // Selecting tab 1 fires onTabSelected, which sets the source to fromNew or fromDownloads.
        // In single-page mode getTabAt(1) is null, so tab 0 stays selected and no source is
        // recorded here.
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Returns the same instance that the pager shows as its first page.
     */
    public Fragment getTopFrag() {
        return topFragment;
    }

    public TextView getHomeSelectionText() {
        return homeSelectionText;
    }
}
