/*
 * Restores immersive full-screen mode on the watched view whenever the system reports that the
 * fullscreen flag has been cleared, such as after the status bar is pulled into view.
 */
package com.bellefen.fcsdk.sdk.internal;

import android.view.View;

/**
 * Re-applies the immersive full-screen flags when the status bar becomes visible again.
 */
public final class ImmersiveModeListener implements View.OnSystemUiVisibilityChangeListener {
    public final View view;

    public ImmersiveModeListener(View view) {
        this.view = view;
    }

    @Override
    public final void onSystemUiVisibilityChange(int visibility) {
        // Only the fullscreen bit is checked; if it is still set, nothing is reapplied.
        if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
            // The layout flags keep content laid out behind the system bars so it does not shift,
            // and sticky immersive lets the bars hide again on their own.
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
