/*
 * Autocomplete text field that handles Back itself. onKeyPreIme hides the keyboard and drops
 * focus, and brings back the hosting activity's mini player when a player exists. Losing focus by
 * any route brings the mini player back too, provided a player exists and the context is
 * MainActivity or ArtistInsideActivity.
 */
package com.VelriTix.music.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

import com.VelriTix.music.activities.ArtistInsideActivity;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.Utility;

public class CustomAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    /**
     * Constructor context, checked against the two activity types that have a mini player.
     */
    private final Context context;

    public CustomAutoCompleteTextView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back is handled before the input method sees it, and returning true consumes it; other
        // keys get the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Utility.hideKeyboardFromFragment(getContext(), this);
            // The mini player is shown only when a player instance exists, and other context types
            // are left alone.
            if (MainHelper.getInstance().exoPlayer != null) {
                if (context instanceof ArtistInsideActivity) {
                    ((ArtistInsideActivity) context).getMiniPlayer().setVisibility(View.VISIBLE);
                } else if (context instanceof MainActivity) {
                    ((MainActivity) context).getMiniPlayer().setVisibility(View.VISIBLE);
                }
            }
            // clearFocus in turn reaches onFocusChanged with focused false.
            clearFocus();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Runs after the default focus handling; gaining focus changes nothing here.
        if (!focused) {
            if (MainHelper.getInstance().exoPlayer != null) {
                if (context instanceof ArtistInsideActivity) {
                    ((ArtistInsideActivity) context).getMiniPlayer().setVisibility(View.VISIBLE);
                } else if (context instanceof MainActivity) {
                    ((MainActivity) context).getMiniPlayer().setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
