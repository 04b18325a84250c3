/*
 * Main game activity: it loads the native game library, sets up billing, platform and network
 * helpers on creation, watches connectivity changes and starts NotiService. Quitting takes two
 * steps. onExit opens the platform quit screen through Matrix, and unless that result reports
 * which 0, onExit_AND shows the GameInterface exit confirmation on the UI thread and finishes the
 * activity on confirm. Pause and resume are passed to Utils only when BMgr.getOperator() returns
 * 2. Destruction tears down Matrix, unregisters the receiver and ends the whole process.
 */
package com.vellalia.mrjjfb;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Toast;

import cn.cmgame.billing.api.GameInterface;

import com.lylib.OBilling;
import com.qihoo.gamecenter.sdk.activity.ContainerActivity;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoo.gamecenter.sdk.matrix.Matrix;
import com.qihoo.gamecenter.sdk.protocols.CPCallBackMgr;
import com.unicom.dcLoader.Utils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;
import org.json.JSONObject;

public class MRJJ extends Cocos2dxActivity{
	protected Cocos2dxActivity activity;
	private ConnChgReceiver connectionChangeReceiver ;
	
	/**
	 * Receives the quit screen's JSON result; if the data cannot be parsed, the exception is only
	 * printed and the game keeps running.
	 */
	private IDispatcherCallback mQuitCallback = new IDispatcherCallback() {

		@Override
		public void onFinished(String data) {
			try {
				JSONObject jsonRes = new JSONObject(data);
				// which 缺省为 -1
				int which = jsonRes.optInt("which", -1);
				switch (which) {
				case 0:
					// 标题栏中"退出"菜单
					break;
				default:
					// 其余情况走退出流程
					onExit_AND();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}; 
	static {
        // Loaded in a static block so the native code is present before the class creates any
        // instance or GL view.
        System.loadLibrary("game");
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		OBilling.init(this);  //移动支付，游戏初始化一次
		new BMgr(this);
		AInf.s_instance = this;
		// onExit_AND and onDestroy use this field, so it must be set here before either runs.
		activity =this;
		PSNative.init(this);
		PSNetwork.init(this);
		registerReceiver();
        AUtils.runService(this, NotiService.class);
        Matrix.init(this, new CPCallBackMgr.MatrixCallBack() {
				@Override
				public void execute(Context context, int resultCode, String arg2) {
					// 无需处理
				}
            });
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
    	Cocos2dxGLSurfaceView view = new Cocos2dxGLSurfaceView(this);
    	// Asks for a 16-bit RGB565 surface with no alpha, a 16-bit depth buffer and an 8-bit
    	// stencil buffer.
    	view.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
    	
    	return view;
    }
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		connectionChangeReceiver = new ConnChgReceiver();
		registerReceiver(connectionChangeReceiver,filter);	
	}
	
	/**
	 * type is ignored; the quit dialog's result arrives in mQuitCallback.
	 */
	public void onExit(final int type) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", true);
		bundle.putInt("function_code", 2050);
		Intent intent = new Intent(this, ContainerActivity.class);
		intent.putExtras(bundle);
		Matrix.invokeActivity(this, intent, mQuitCallback);
	}
	
	public void onExit_AND() {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				System.out.println("---------------------------------");
				GameInterface.exit(activity, new GameInterface.GameExitCallback() {
					public void onConfirmExit() {
						activity.finish();
					}

					public void onCancelExit() {
						Toast.makeText(activity, "取消退出", Toast.LENGTH_SHORT).show();
					}
				});
			}
		});
	}
	
	protected void onPause() {
		super.onPause();
		if(BMgr.getOperator() == 2){
			Utils.getInstances().onPause(this);
		}
	}

	protected void onResume() {
		super.onResume();
		if(BMgr.getOperator() == 2){
			Utils.getInstances().onResume(this);
		}
	}
	
	protected void onDestroy(){
		Matrix.destroy(this);
		super.onDestroy();
		System.out.println("on destory>.....");
		activity.unregisterReceiver(connectionChangeReceiver);
		System.exit(0);
	}
	
}
