// Stand-in (stubs/) for Google Analytics' EasyTracker activity: a plain Activity, nothing is tracked.
package com.google.android.apps.analytics.easytracking;

import android.app.Activity;

public class TrackedActivity extends Activity {
}
