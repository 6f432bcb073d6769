/*
 * Gives an agent one overridable hook per activity event, and the player activity calls these
 * hooks as the events happen. A subclass overrides only the events it handles. The agent field
 * links each callback back to its owner.
 */
package com.dallania.sdkbridge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * Activity events passed on to an agent. Every hook does nothing unless the agent overrides it.
 */
public class LifeCycleCallback {
    /**
     * The agent this callback belongs to, so an overriding hook can act on it; the player test
     * expects it to point back to the owning agent.
     */
    public AndroidAgent agent;

    public void onNewIntent(Intent intent) {
    }

    public void onDestroy() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onStop() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onBackPressed() {
    }

    public void onAttachedToWindow() {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    /**
     * The default false leaves the touch event unclaimed; an override returns true to report it
     * handled.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return false;
    }
}
