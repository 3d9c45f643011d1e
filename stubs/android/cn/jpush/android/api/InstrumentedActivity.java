/*
 * Stand-in for the JPush SDK (called members only): push registration does nothing here.
 */
package cn.jpush.android.api;

import android.app.Activity;

public class InstrumentedActivity extends Activity {
}
