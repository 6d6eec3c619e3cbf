/*
 * Hosts two playlist pages in a ViewPager under a TabLayout. Page 0 is PlaylistsFromApiFragment
 * and page 1 is PlaylistFragment, both created once as fields and handed to a SectionPageAdapter
 * on the child fragment manager. Once the pager is linked to the tabs, setUpTabs replaces each
 * tab's look with an inflated icon-and-label view and colours the first as selected. The tab
 * listener then recolours tabs as the selection moves and records the playlists origin in
 * AppManager. On reselection it scrolls the matching page back to the top.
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
import com.VelriTix.music.managers.AppManager;
import com.VelriTix.music.utilities.Utility;
import com.google.android.material.tabs.TabLayout;

public class PlaylistsHolderFragment extends Fragment {

    /**
     * Kept as fields so that onTabReselected reaches the same instances the pager shows.
     */
    private final Fragment playlistOnFragment = new PlaylistFragment();
    private final Fragment playlistsFromApiFragment = new PlaylistsFromApiFragment();
    private AppManager appManager;

    /**
     * Indexed by tab position in setUpTabs, so both arrays need at least as many entries as the
     * adapter has pages, two here.
     */
    private final int[] tabIcons = {
            R.drawable.playlist,
            R.drawable.playlist
    };
    private final int[] tabLabels = {
            R.string.toolbar_playlist_on,
            R.string.toolbar_playlist_off
    };

    public PlaylistsHolderFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View root = inflater.inflate(R.layout.fragment_playlists_holder, container, false);
        appManager = AppManager.getInstance();

        ViewPager viewPager = root.findViewById(R.id.container);
        // The adapter must be set before setupWithViewPager, which builds the tabs from the
        // adapter's pages. setUpTabs must come after it because it fetches those tabs by index.
        setUpViewPager(viewPager);
        TabLayout tabLayout = root.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        setUpTabs(tabLayout);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView tabIconText = customView.findViewById(R.id.tab_btn_text);
                    ImageView tabIcon = customView.findViewById(R.id.tab_btn_icon);
                    if (getContext() != null) {
                        tabIconText.setTextColor(Utility.colorFromAttr(getContext(), R.attr.MP3topbardrawablescolor));
                        tabIcon.setColorFilter(Utility.colorFromAttr(getContext(), R.attr.MP3topbardrawablescolor));
                    }
                    if (tab.getPosition() == 0) {
                        appManager.setActualSongIsFrom("fromPlaylists");
                    } else {
                        appManager.setActualSongIsFrom("fromPlaylists");
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View customView = tab.getCustomView();
                if (customView != null) {
                    TextView tabIconText = customView.findViewById(R.id.tab_btn_text);
                    ImageView tabIcon = customView.findViewById(R.id.tab_btn_icon);
                    if (getContext() != null) {
                        tabIconText.setTextColor(Utility.colorFromAttr(getContext(), R.attr.MP3tabsunselectedcolor));
                        tabIcon.setColorFilter(Utility.colorFromAttr(getContext(), R.attr.MP3tabsunselectedcolor));
                    }
                }
            }

            // Position 0 holds the API playlists page and position 1 the device playlist page,
            // matching the order in setUpViewPager. If the child's view has not been created yet,
            // its mRecyclerView is null, and the resulting exception is caught and printed.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                try {
                    if (tab.getPosition() == 0) {
                        ((PlaylistsFromApiFragment) playlistsFromApiFragment).resetRecyclerviewPosition();
                    } else {
                        ((PlaylistFragment) playlistOnFragment).resetRecyclerviewPosition();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        if (getContext() != null) {
            tabLayout.setSelectedTabIndicatorColor(Utility.colorFromAttr(getContext(), R.attr.MP3tabsindicatorcolor));
        }
        return root;
    }

    private void setUpViewPager(ViewPager viewPager) {
        SectionPageAdapter adapter = new SectionPageAdapter(getChildFragmentManager());
        // The order of addFragment sets the tab positions. Both titles are the same; the visible
        // label comes from tabLabels in setUpTabs.
        adapter.addFragment(playlistsFromApiFragment, "Playlist");
        adapter.addFragment(playlistOnFragment, "Playlist");
        viewPager.setAdapter(adapter);
    }

    /**
     * Runs after setupWithViewPager, so every tab exists. A freshly set pager starts on page 0,
     * hence the selected colours for i == 0 and the unselected colours for the other tabs.
     */
    private void setUpTabs(TabLayout tabLayout) {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Inflated without a parent; the tab takes it in through setCustomView below.
            LinearLayout customTab = (LinearLayout) inflater.inflate(R.layout.item_in_device_tab_btn_3, null);

            TextView tabIconText = customTab.findViewById(R.id.tab_btn_text);
            ImageView tabIcon = customTab.findViewById(R.id.tab_btn_icon);

            tabIconText.setText(this.getResources().getString(tabLabels[i]));
            tabIcon.setImageResource(tabIcons[i]);
            if (getContext() != null) {
                if (i == 0) {

                    tabIconText.setTextColor(Utility.colorFromAttr(getContext(), R.attr.MP3topbardrawablescolor));
                    tabIcon.setColorFilter(Utility.colorFromAttr(getContext(), R.attr.MP3topbardrawablescolor));
                } else {
                    tabIconText.setTextColor(Utility.colorFromAttr(getContext(), R.attr.MP3tabsunselectedcolor));
                    tabIcon.setColorFilter(Utility.colorFromAttr(getContext(), R.attr.MP3tabsunselectedcolor));
                }
            }

            TabLayout.Tab tab = tabLayout.getTabAt(i);
            tab.setCustomView(customTab);
        }
    }
}
