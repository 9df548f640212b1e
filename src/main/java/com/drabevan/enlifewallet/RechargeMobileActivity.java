package com.drabevan.enlifewallet;

import android.app.Activity;

/** Opened from HomeActivity's grid; this app holds no screen for it yet. */
public class RechargeMobileActivity extends Activity {
}
