/*
 * Shows downloaded songs, albums and offline playlists as three pager pages under a custom
 * icon-and-label tab strip. onCreateView sets the pager's adapter, binds the TabLayout to it and
 * then swaps each tab's view for an inflated one; a listener restyles tabs as the selection moves
 * and scrolls a list back when its tab is tapped again. Other code can jump to the downloads or
 * playlists page through goingToDownloadsFragment and goingToPlaylistFragment, which rely on
 * tabLayout having been set by onCreateView. The downloads jump can also open multi-select on the
 * downloads list, retrying once if its adapter is not ready.
 */
package com.VelriTix.music.fragment;

import android.os.Bundle;
import android.os.Handler;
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
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.Constants;
import com.VelriTix.music.utilities.Utility;
import com.google.android.material.tabs.TabLayout;

public class InDeviceFragment extends CustomTabsFragment {
    /**
     * Final fields reused as pages, so the casts in onTabReselected and goingToDownloadsFragment
     * reach the same instances the pager shows.
     */
    private final Fragment descargasFrag = new DescargasFragment();
    private final Fragment downloadedAlbumsFrag = new DownloadedAlbumsFragment();
    private final Fragment playlistOffFragment = new PlaylistOffFragment();
    /**
     * Indexed by tab position, matching the add order in setUpViewPager: downloads, albums,
     * playlists.
     */
    private final int[] tabIcons = {
            R.drawable.download,
            R.drawable.album,
            R.drawable.playlist
    };
    /**
     * These labels, not the titles passed to the adapter, are what the tabs display, because
     * setUpTabs replaces each tab's view.
     */
    private final int[] tabLabels = {
            R.string.drawer_menu_downloads_btn,
            R.string.drawer_menu_albums_btn,
            R.string.toolbar_playlist
    };
    /**
     * Used by goingToDownloadsFragment, including inside its delayed retry.
     */
    private Fragment getDescargasFrag() {
        return descargasFrag;
    }

    public InDeviceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_in_device, container, false);
        this.viewPager = root.findViewById(R.id.container_in_device);
        // The adapter must be in place before setupWithViewPager so that one tab is created per
        // page for setUpTabs to decorate.
        this.setUpViewPager(viewPager);
        this.tabLayout = root.findViewById(R.id.tabs_in_device);
        this.tabLayout.setupWithViewPager(this.viewPager);

        // Fills the field inherited from CustomTabsFragment; setSelected(true) is what lets a
        // TextView scroll as a marquee when its layout asks for marquee ellipsizing.
        this.multiSelectionTextView = root.findViewById(R.id.songs_selection_text);
        this.multiSelectionTextView.setSelected(true);

        setUpTabs(this.tabLayout);


        this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView txt;
                ImageView img;

                // There is no null check on the custom view here, so every tab must have received
                // its view from setUpTabs before it can be selected or unselected.
                txt = tab.getCustomView().findViewById(R.id.tab_btn_text);
                img = tab.getCustomView().findViewById(R.id.tab_btn_icon);

                if (getContext() != null){
                    txt.setTextColor(Utility.colorFromAttr(getContext(), R.attr.MP3topbardrawablescolor));
                    img.setColorFilter(Utility.colorFromAttr(getContext(), R.attr.MP3topbardrawablescolor));
                }

                // Selected tabs get the larger icon size; onTabUnselected shrinks it back.
                Utility.changeViewSize(getActivity(), img, Constants.TAB_MENU_ICON_SELECTED_DP);

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView txt;
                ImageView img;

                txt = tab.getCustomView().findViewById(R.id.tab_btn_text);
                img = tab.getCustomView().findViewById(R.id.tab_btn_icon);

                if (getContext() != null){
                    txt.setTextColor(Utility.colorFromAttr(getContext(), R.attr.MP3tabsunselectedcolor));
                    img.setColorFilter(Utility.colorFromAttr(getContext(), R.attr.MP3tabsunselectedcolor));
                }

                Utility.changeViewSize(getActivity(), img, Constants.TAB_MENU_ICON_UNSELECTED_DP);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                try {
                    // Position 0 resets the downloads list, 1 the albums list and any other the
                    // playlists list; any exception is printed and otherwise ignored.
                    if (tab.getPosition() == 0) {
                        ((DescargasFragment) descargasFrag).resetRecyclerviewPosition();
                    } else if (tab.getPosition() == 1) {
                        ((DownloadedAlbumsFragment) downloadedAlbumsFrag).resetRecyclerviewPosition();
                    } else {
                        ((PlaylistOffFragment) playlistOffFragment).resetRecyclerviewPosition();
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
        adapter.addFragment(descargasFrag,getString(R.string.toolbar_descargas));
        adapter.addFragment(downloadedAlbumsFrag,"Albums");
        adapter.addFragment(playlistOffFragment,"Playlists");

        // With three pages, a limit of 2 keeps all of them created from any position, so switching
        // tabs does not rebuild a page.
        viewPager.setOffscreenPageLimit(2);

        viewPager.setAdapter(adapter);
    }

    private void setUpTabs(TabLayout tabLayout) {
        // Tab 0 gets the selected colors because the pager opens on its first page; getTabAt(i) is
        // non-null since i is below the tab count.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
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

            tabLayout.getTabAt(i).setCustomView(customTab);
        }

    }

    /**
     * Selecting tab 0 runs onTabSelected for styling. When MainHelper's
     * isActionmodeFromEmptyPlaylist is set, multi-select is then opened on the downloads list
     * adapter.
     */
    public void goingToDownloadsFragment() {
        //cambia a downloads fragment
        TabLayout.Tab tab = tabLayout.getTabAt(0);

        if (tab != null) {
            tab.select();
        }

        if (MainHelper.getInstance().isActionmodeFromEmptyPlaylist) {
            if (((DescargasFragment) getDescargasFrag()).getListSongAdapterImageDownloads() != null) {
                ((DescargasFragment) getDescargasFrag()).getListSongAdapterImageDownloads().activateActionMode();
            } else {
                // If the downloads adapter is not created yet, there is one more try after 250 ms.
                // If it still does not exist then, multi-select is not opened.
                Handler handler = new Handler();
                handler.postDelayed(() -> {
                    if (((DescargasFragment) getDescargasFrag()).getListSongAdapterImageDownloads() != null) {
                        ((DescargasFragment) getDescargasFrag()).getListSongAdapterImageDownloads().activateActionMode();
                    }
                }, 250);
            }
        }
    }

    public void goingToPlaylistFragment() {
        // getTabAt returns null when there are fewer than three tabs, in which case nothing
        // happens.
        TabLayout.Tab tab = tabLayout.getTabAt(2);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Returns the view set in onCreateView, or null before it has run.
     */
    public TextView getMultiSelectionTextView() {
        return multiSelectionTextView;
    }
}
