package com.velnomex.bucphone;

import android.app.TabActivity;

/**
 * Base of the screens that host tabs of other screens.
 */
@SuppressWarnings("deprecation")
public class MyTabActivity extends TabActivity {
}
