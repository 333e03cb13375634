/*
 * Hosts the game in a single centered text view and relays each Activity callback to the FCSDK
 * singleton, passing itself so the SDK acts on this screen.
 */
package com.ixnevio.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.bellefen.fcsdk.sdk.FCSDK;
import com.bellefen.fcsdk.sdk.internal.ImmersiveModeListener;

/**
 * The game's screen: a full-screen view where the game draws, and the SDK started with every
 * lifecycle call handed on.
 */
public class GameCenterActivity extends Activity {
    /**
     * Public so tests such as AdsTest can reach the view that the immersive listener watches.
     */
    public TextView gameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gameView = new TextView(this);
        // Shows the app's own label, read through the package manager.
        gameView.setText(getApplicationInfo().loadLabel(getPackageManager()));
        gameView.setTextColor(Color.WHITE);
        gameView.setBackgroundColor(Color.rgb(0x1B, 0x5E, 0x20));
        gameView.setGravity(Gravity.CENTER);
        gameView.setTextSize(32);
        setContentView(gameView);
        // The listener is bound to this same view; AdsTest shows that when the system bars
        // reappear it sets the full-screen and hide-navigation flags again.
        gameView.setOnSystemUiVisibilityChangeListener(new ImmersiveModeListener(gameView));
        // Called after setContentView, so the view is already in place when the SDK's onCreate
        // runs.
        FCSDK.getInstance().onCreate(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FCSDK.getInstance().onStart(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        FCSDK.getInstance().onRestart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FCSDK.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        // Going down, the SDK is told before super, the reverse of onCreate, onStart, onRestart
        // and onResume, where super runs first; the SDK's work thus always falls inside the span
        // in which the framework has the screen set up.
        FCSDK.getInstance().onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        FCSDK.getInstance().onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        FCSDK.getInstance().onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        FCSDK.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        FCSDK.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        FCSDK.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding here is what lets FCSDK.requestPermissions answer its caller once the system
        // reports the grant, as AdsTest checks.
        FCSDK.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }
}
