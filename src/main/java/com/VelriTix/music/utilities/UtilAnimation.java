/*
 * Fades views in or out by animating alpha through each view's ViewPropertyAnimator, changing
 * visibility at the matching moment; a null view is ignored. The overloads take a duration, and
 * the others use 300 milliseconds.
 */
package com.VelriTix.music.utilities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

public class UtilAnimation {
    public static void fadeIn(final View view) {
        if (view != null) {
            // Visibility is set at the start so the view shows while alpha rises; alpha starts
            // from its current value, so a view already at 1 shows no fade.
            view.animate().alpha(1f).setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            view.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    public static void fadeOut(final View view) {
        if (view != null) {
            // GONE is set at the end, so the view leaves the layout only once it is transparent.
            view.animate().alpha(0f).setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.GONE);
                        }
                    });
        }
    }

    public static void fadeOutGhost(final View view) {
        if (view != null) {
            // INVISIBLE rather than GONE keeps the view's layout space after the fade.
            view.animate().alpha(0f).setDuration(300)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.INVISIBLE);
                        }
                    });
        }
    }

    public static void fadeIn(final View view, int duration) {
        if (view != null) {
            // setListener replaces whatever listener an earlier fade left on the view's animator,
            // so an earlier fade still running loses its visibility change when this one starts.
            view.animate().alpha(1f).setDuration(duration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            view.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }

    public static void fadeOut(final View view, int duration) {
        if (view != null) {
            view.animate().alpha(0f).setDuration(duration)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.GONE);
                        }
                    });
        }
    }
}
