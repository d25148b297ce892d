/*
 * Adds nothing to the support library's FragmentActivity. Subclasses get fragment and loader
 * support from it.
 */
package com.ixtatec.assistant.sdk;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
