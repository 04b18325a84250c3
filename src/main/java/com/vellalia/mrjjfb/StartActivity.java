/*
 * Entry activity that loads the native library megjb, starts the billing SDK's GameOpenActivity
 * and finishes itself, so it does not stay on the back stack.
 */
package com.vellalia.mrjjfb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.cmgame.billing.api.GameOpenActivity;

public class StartActivity extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("aaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaaa");
		System.loadLibrary("megjb");
		startActivity(new Intent(this, GameOpenActivity.class));
		finish();
	}

}
