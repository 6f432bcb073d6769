/*
 * Records each lifecycle callback the application forwards as a short string, in one static list
 * shared by every instance, so a test can check which calls arrived and in what order.
 */
package com.renvitix.sdk.agent;

import android.content.Context;
import android.content.res.Configuration;

import com.dallania.sdkbridge.CustomApplication;
import com.dallania.sdkbridge.IApplicationListener;

import java.util.ArrayList;
import java.util.List;

/** A module application that the app finds by its annotation; it records the callbacks it gets. */
@CustomApplication
public class RecordingModuleApplication implements IApplicationListener {
    /**
     * Static and never cleared here, so it keeps entries across application starts. Readers
     * compare its tail or clear it first.
     */
    public static final List<String> calls = new ArrayList<>();

    public void onProxyAttachBaseContext(Context base) { calls.add("attach"); }
    public void onProxyCreate(Context context) { calls.add("create"); }
    public void onProxyTerminate() { calls.add("terminate"); }
    public void onProxyConfigurationChanged(Configuration config) { calls.add("configuration"); }
    public void onProxyLowMemory() { calls.add("lowMemory"); }
    public void onProxyTrimMemory(int level) { calls.add("trim " + level); }
}
