package com.calteren.customer.Control;

import android.support.v4.app.FragmentActivity;

/**
 * Base of every screen: a support FragmentActivity, so screens can hold support fragments.
 */
public class BaseActivity extends FragmentActivity {
}
