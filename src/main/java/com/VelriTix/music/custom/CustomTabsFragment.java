/*
 * Base fragment for tabbed screens that adapters lock during multi-selection.
 * disableTabsInteractions fades the tabs and stops ViewPager swipes, and enableTabsInteractions
 * restores both. Subclasses assign the three fields, and viewPager has to be a CustomViewPager.
 */
package com.VelriTix.music.custom;

import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.VelriTix.music.R;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.UtilAnimation;
import com.google.android.material.tabs.TabLayout;

public abstract class CustomTabsFragment extends Fragment {
    protected TabLayout tabLayout;
    /**
     * Optional; it is shown only while isActionmodeFromEmptyPlaylist is set.
     */
    protected TextView multiSelectionTextView;
    protected ViewPager viewPager;

    public void enableTabsInteractions() {
        UtilAnimation.fadeIn(tabLayout);
        ((CustomViewPager) viewPager).setEnableSwipe(true);
        if (MainHelper.getInstance().isActionmodeFromEmptyPlaylist && multiSelectionTextView != null) {
            UtilAnimation.fadeOut(multiSelectionTextView);
        }
    }

    public void disableTabsInteractions() {
        UtilAnimation.fadeOutGhost(tabLayout);
        // A null pager, or one that is not a CustomViewPager, is caught and logged here instead of
        // thrown.
        try {
            ((CustomViewPager) viewPager).setEnableSwipe(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (MainHelper.getInstance().isActionmodeFromEmptyPlaylist && multiSelectionTextView != null) {
            // With no attached context the text is left as it is but still fades in.
            if (getContext() != null) {
                multiSelectionTextView.setText(getContext().getString(R.string.songs_selection_txt));
            }
            UtilAnimation.fadeIn(multiSelectionTextView);
        }
    }
}
