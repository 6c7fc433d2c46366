/*
 * Empty support-library FragmentActivity subclass that adds no behavior of its own.
 */
package com.zalrevan.MeituDriver;

import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
}
