/*
 * Static bridge between Lua scripts running in Cocos2d-x and Android services, all reached through
 * the s_instance activity. Methods that answer Lua take a Lua function handle, build a result
 * string (usually map2Json output), call the function on the GL thread and then release it, so
 * each handle is used once. State is shared through the gameConf SharedPreferences (skipMovie,
 * imsi) and through connectionChangeLuaFun, which ConnChgReceiver reads. SIM data comes from BMgr.
 */
package com.vellalia.mrjjfb;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class AInf {
	/**
	 * Every method dereferences this without a null check, so it must be assigned before any call.
	 */
	public static MRJJ s_instance = null;
	public static String TAG = AInf.class.getSimpleName();

	// 页面暂停
	public static void gamePause() {
	}

	/**
	 * 获得 渠道id
	 * 
	 * @return
	 */
	public static String getChannelId() {
		// This value is returned when the cid asset is missing or unreadable, because every
		// exception is swallowed.
		String cid = "unknown";
		try {
			InputStream input = s_instance.getAssets().open("cid");
			if (input != null) {
				// 定义StringBuilder保存读到的内容
				StringBuilder sb = new StringBuilder();
				// 循环读取内容
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(input));
				// readLine strips line breaks, so a multi-line cid asset is joined into one
				// string. ready() ends the loop once no buffered input remains.
				while (reader.ready()) {
					sb.append(reader.readLine());
				}
				// 关闭文件
				reader.close();
				cid = sb.toString();
			}
		} catch (Exception e) {
		}
		return cid;
	}

	public static void getAppInfo(final int luaCallbackFunction) {

		s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> vals = new HashMap<String, Object>();
				if (!Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					vals.put("hasSDCard", false);
				} else {
					String basePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + File.separator;
					vals.put("hasSDCard", true);
					vals.put("basePath", basePath);
				}
				// Any exception stops the filling early, but the keys added before it are still
				// sent, so Lua may receive only some of the fields.
				try {
					PackageManager pm = s_instance.getPackageManager();
					PackageInfo pi = pm.getPackageInfo(
							s_instance.getPackageName(),
							PackageManager.GET_META_DATA);
					vals.put("versionCode", pi.versionCode);
					vals.put("packageName", pi.packageName);
					vals.put("versionName", pi.versionName);
					vals.put("appID", Constant.APPID);

					vals.put("comName", "qh360");

					vals.put("apkPath", s_instance.getApplicationInfo().sourceDir);

					ApplicationInfo applicationInfo =	s_instance.getBaseContext().getPackageManager().getApplicationInfo(
							s_instance.getBaseContext().getPackageName(),
							PackageManager.GET_META_DATA);
					// dservice is added only when the manifest flag is true; otherwise the key is
					// absent rather than set to 0.
					boolean boolMetaData = applicationInfo.metaData.getBoolean("dservice");
					if(boolMetaData)
						vals.put("dservice", "1");
					vals.put("channelId", getChannelId());
					
					SharedPreferences sp = s_instance.getSharedPreferences("gameConf", Context.MODE_PRIVATE);
					vals.put("skipMovie", sp.getString("skipMovie", "0"));
					vals.put("brand", Build.BRAND);
					vals.put("model", Build.MODEL);
					vals.put("systemVersion", Build.VERSION.RELEASE);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// map2Json quotes every value, so versionCode and hasSDCard reach Lua as strings
				// such as "12" and "true".
				String str = AUtils.map2Json(vals);
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
						luaCallbackFunction, str);
				// After release, the same Lua function handle cannot be called again from Java.
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
			}
		});
	}
	
	public static void setSkipMovie(String isSkip){
		SharedPreferences sp = s_instance.getSharedPreferences("gameConf", Context.MODE_PRIVATE);
		// commit writes synchronously, so a later getAppInfo reads the new value; if none was ever
		// stored, it reads the default "0".
		sp.edit().putString("skipMovie", isSkip).commit();
	}
	/**
	 * 检查可用空间是否足够
	 * 
	 * @param blockNum
	 * @param mask
	 * @return
	 */
	public static int checkAvailableBlock(int blockNum, int mask) {
		// blockNum is compared against a byte count, not a block count. A mask of 1 checks
		// external storage and any other mask checks the system partition. Example: blockNum
		// 1048576 with 2 MB free returns 1. When external storage is unmounted, readSDCard gives
		// 0, so any positive blockNum returns 0.
		long able = 0;
		int can = 0;
		if (mask == 1)
			able = readSDCard();
		else
			able = readSystem();
		if (able < blockNum) {
			can = 0;
		} else {
			can = 1;
		}
		return can;
	}

	/**
	 * 读取SD卡
	 * 
	 * @return A long value representing bytes of disk storage space on SD card
	 *         that is remaining and usable.
	 */
	public static long readSDCard() {
		String status = Environment.getExternalStorageState();
		long ret = 0;
		if (Environment.MEDIA_MOUNTED.equals(status)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			long availCount = sf.getAvailableBlocks();
			// Both getters return int. They are widened to long before the multiply, so large
			// volumes do not overflow.
			ret = availCount * blockSize;
		}
		return ret;
	}

	/**
	 * 读取系统
	 * 
	 * @return
	 */
	public static long readSystem() {
		File root = Environment.getRootDirectory();
		StatFs sf = new StatFs(root.getPath());
		long blockSize = sf.getBlockSize();
		long availCount = sf.getAvailableBlocks();
		return availCount * blockSize;
	}

	/**
	 * 网络状态
	 */
	static public void onConnectionChange(int func) {
		// This handle is kept for repeated use rather than released; passing 0 turns notifications
		// off.
		AInf.connectionChangeLuaFun = func;
	}

	public static int connectionChangeLuaFun = 0;

	/**
	 * 连接
	 * 
	 * @param link
	 *            开放链接
	 */
	public static void openLink(String link) {
		// Opens the link with whichever activity handles ACTION_VIEW for the URI. startActivity
		// throws if no activity does, and nothing here catches it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(link);
		intent.setData(content_url);
		s_instance.startActivity(intent);
	}

	/**
	 * 获取IMSI
	 * 
	 * @param luaCallbackFunction
	 */
	public static void getImsi(final int luaCallbackFunction) {
		s_instance.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				HashMap<String, Object> vals = new HashMap<String, Object>();
				String imsi = BMgr.getImsi();
				String imei =  BMgr.getImei();
				SharedPreferences sp = s_instance.getSharedPreferences("gameConf", Context.MODE_PRIVATE);
				// An empty IMSI from BMgr falls back to the last stored one, and a non-empty IMSI
				// overwrites the stored one, so Lua still gets a value when the SIM cannot be
				// read.
				if("".equals(imsi))
					imsi = sp.getString("imsi", "");
				else
					sp.edit().putString("imsi", imsi).commit();
				vals.put("imsi", imsi);
				vals.put("imei", imei);
				vals.put("operator", BMgr.getOperator());

				String str = AUtils.map2Json(vals);
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(
						luaCallbackFunction, str);
				Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackFunction);
			}
		});
	}

	public static void doHttpPost(String url, final String params,
			final int func) {
		AsyncHttpClient client = new AsyncHttpClient();

		// Both outcomes end in exactly one Lua call on the GL thread. Success passes the raw
		// response body, and failure passes JSON holding result "1" and the exception text.
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String ret) {
				System.out.println("send success");
				callback(ret);
			}

			@Override
			public void onFailure(Throwable ret) {
				System.out.println("send failed");
				HashMap<String, Object> vals = new HashMap<String, Object>();
				vals.put("result", 1);
				vals.put("error", ret.toString());
				callback(AUtils.map2Json(vals));
			}

			private void callback(final String ret) {
				s_instance.runOnGLThread(new Runnable() {
					@Override
					public void run() {
						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(func,
								ret);
						Cocos2dxLuaJavaBridge.releaseLuaFunction(func);
					}
				});
			}
		};

		RequestParams p = new RequestParams();
		// params holds key,value pairs separated by ';'. For example, "a,1;b,2" posts a=1 and b=2.
		// Pairs that do not split into exactly two parts, such as "c" or "d,1,2", are dropped.
		if (!"".equals(params)) {
			String[] paramArr = params.split(";");
			for (int i = 0; i < paramArr.length; i++) {
				String[] a = paramArr[i].split(",");
				if (a.length == 2)
					p.put(a[0], a[1]);
			}
		}

		// Timeout in milliseconds.
		client.setTimeout(5000);

		client.post(url, p, handler);
	}

	public static void exitGame(int type) {
		s_instance.onExit(type);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void copyFromClipboard(final int luaCallback) {
		s_instance.runOnUiThread(new Runnable() {
			// Kept as a field of the Runnable so the nested GL Runnable can read it; it stays
			// empty when the clipboard holds no text.
			String ret = "";

			@Override
			public void run() {
				try {
					// The comparison is strictly greater than, so API 11 itself takes the older
					// text-clipboard branch.
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clip = (ClipboardManager) s_instance
								.getSystemService(Context.CLIPBOARD_SERVICE);

						if (clip.hasPrimaryClip()) {
							ClipData cd = clip.getPrimaryClip();
							// Takes the last item of the primary clip, not the first.
							ClipData.Item item = cd.getItemAt(cd.getItemCount() - 1);
							ret = item.coerceToText(s_instance).toString();
						}
					} else {
						android.text.ClipboardManager clip = (android.text.ClipboardManager) s_instance
								.getSystemService(Context.CLIPBOARD_SERVICE);
						if (clip.hasText())
							ret = clip.getText().toString();
					}
					// If reading the clipboard throws, control reaches the catch before this
					// point, and the Lua callback is neither called nor released.
					s_instance.runOnGLThread(new Runnable() {
						@Override
						public void run() {
							Cocos2dxLuaJavaBridge
									.callLuaFunctionWithString(luaCallback, ret);
							Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallback);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
