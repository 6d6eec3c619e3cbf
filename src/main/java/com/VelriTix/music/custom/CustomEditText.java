/*
 * Edit text that takes over the Back key before the input method does. It hides the keyboard,
 * shows the mini player of MainActivity or ArtistInsideActivity when a player instance exists, and
 * clears focus. Any later loss of focus repeats the mini player step under the same conditions.
 */
package com.VelriTix.music.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import com.VelriTix.music.activities.ArtistInsideActivity;
import com.VelriTix.music.activities.MainActivity;
import com.VelriTix.music.singletons.MainHelper;
import com.VelriTix.music.utilities.Utility;

public class CustomEditText extends AppCompatEditText {

    /**
     * Context given at construction, used to find which activity owns the mini player.
     */
    private final Context context;

    public CustomEditText(Context context) {
        super(context);
        this.context = context;
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only Back is intercepted, and it returns true so it goes no further; every other key
        // falls through to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            Utility.hideKeyboardFromFragment(getContext(), this);
            // Without a player instance there is no mini player to restore, so the step is
            // skipped.
            if (MainHelper.getInstance().exoPlayer != null) {
                if (context instanceof ArtistInsideActivity) {
                    ((ArtistInsideActivity) context).getMiniPlayer().setVisibility(View.VISIBLE);
                } else if (context instanceof MainActivity) {
                    ((MainActivity) context).getMiniPlayer().setVisibility(View.VISIBLE);
                }
            }
            // Dropping focus here also triggers onFocusChanged with focused false.
            clearFocus();
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Only the loss of focus matters; the default handling has already run.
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
