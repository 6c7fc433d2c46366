/*
 * Empty Activity subclass that adds nothing to android.app.Activity.
 */
package com.zalrevan.MeituDriver;

import android.app.Activity;

public class BaseActivity extends Activity {
}
