package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for China Mobile's opening screen: opens the game's main activity, the one whose
 * intent filter has ACTION, then finishes.
 */
public class GameOpenActivity extends Activity {
	public static final String ACTION = "cn.cmgame.billing.api.GAME";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(ACTION).setPackage(getPackageName()));
		finish();
	}
}
