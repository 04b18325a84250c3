package com.qihoo.gamecenter.sdk.activity;

import android.app.Activity;

/** Stand-in for 360's screen of sign-in and pay; Matrix answers for it. */
public class ContainerActivity extends Activity {
}
