/*
 * Background service that posts notifications from rules kept in SharedPreferences and refreshed
 * from a server. On creation it reads the server URL and the title from manifest meta-data, loads
 * the offline rules (saved or built-in) and any saved online message, then starts a timer. Each
 * tick records whether the app was seen running and posts two asynchronous requests, whose replies
 * onResp applies and saves. It then shows the online message if its gates pass; otherwise it shows
 * an offline reminder chosen by time of day and by hours since the app last ran. onResp and both
 * show methods are synchronized on the service.
 */
package com.vellalia.mrjjfb;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotiService extends Service{
	/**
	 * Minimum gap between offline notices, in seconds: 61 × 60 = 3660 s, just over an hour,
	 * compared against lastOffTime.
	 */
	private static final long OFFLINE_INTERVAL = 61*60;
	/**
	 * Timer period in milliseconds: 20 × 60 × 2000 = 2,400,000 ms, so ticks come every 40 minutes.
	 */
	private static final int SERVER_TIME_INTERVAL = 20*60*2000;
	private static String title = "小兵传奇";
	/**
	 * Set on each tick; showOnLineNotice reads it together with showInRunning.
	 */
	private boolean isRuning = false;
	/**
	 * Version of the loaded offline rules, sent with type 0 requests; a reply carrying a different
	 * ver replaces the rules.
	 */
	int ver = 0;
	private Timer messageCheckTimer;
	/**
	 * Epoch seconds of the last offline notice; it is static and restored from LAST_OFF_TIME by
	 * initOfflineMsg.
	 */
	private static long lastOffTime = 0;
	private SharedPreferences prefs;
	/**
	 * Built-in offline rules used until the server sends others: checkPoints are HHMM windows, and
	 * each msgList entry matches whole hours offline from min to max inclusive.
	 */
	String defaultOfflineMsg = "{\"type\":0,\"ver\":0,\"checkPoints\":[{\"t1\":830,\"t2\":930},{\"t1\":2000,\"t2\":2100}],\"msgList\":[{\"min\":0,\"max\":6,\"msg\":\"超人，才没见一会儿，我就想你啦^_^。\"},{\"min\":7,\"max\":10,\"msg\":\"好多怪兽啊，超人快来教训它们！\"},{\"min\":11,\"max\":24,\"msg\":\"超人，您的体力满了，赶紧上来打怪兽吧。\"},{\"min\":25,\"max\":48,\"msg\":\"超人，你在吗，怪兽又来欺负我，快来消灭它们。\"},{\"min\":49,\"max\":72,\"msg\":\"您都好久没来看人家了，晚上寂寞好想好想你。\"},{\"min\":73,\"max\":99999,\"msg\":\"怪兽四处做恶，超人你的枪枪生锈了吗\"}]}";
	public static final String TAG = NotiService.class.getName();
	private ArrayList<Object> checkPoints = new ArrayList<Object>();
	private ArrayList<Object> msgList = new ArrayList<Object>();
	private OnLineMsg onLineMsg;
	String noticeUrl;
	
	@Override
	public void onCreate(){
		super.onCreate();
		try{
			prefs = getBaseContext().getSharedPreferences("noticeService", Context.MODE_PRIVATE);
			ApplicationInfo appinfo = getBaseContext().getPackageManager().getApplicationInfo(getBaseContext().getPackageName(),PackageManager.GET_META_DATA);
			
			// If the meta-data or a key is missing, this throws and noticeUrl stays null, so
			// checkServerMessage sends nothing; the timer below still starts.
			noticeUrl = appinfo.metaData.get("GM_URL").toString() + "/msg_push/notice.php";

			title = appinfo.metaData.get("appName").toString();
			System.out.println(title);
			String oData = prefs.getString("OFFLineMsg", defaultOfflineMsg);
			initOfflineMsg(new JSONObject(oData));
			oData = prefs.getString("OnLineMsg", "");
			if(!"".equals(oData)){
				initOnlineMsg(new JSONObject(oData));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		startTimer();
	}
	@Override
	public void onDestroy(){
		// Stops further ticks; a task that is already running still finishes.
		messageCheckTimer.cancel();
		this.stopSelf();
		super.onDestroy();
	}
	public void unbindService(ServiceConnection conn) {
		super.unbindService(conn);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return START_STICKY;
	}
    class getMessageTask extends java.util.TimerTask {
		@Override
		public void run() {
			isRuning = AUtils.isAppExisted(getBaseContext(), getBaseContext().getPackageName());
			if (isRuning)
				prefs.edit().putLong("LAST_ONLINE_TIME",System.currentTimeMillis()).commit();
			// Both requests are asynchronous, so this tick goes on with the rules already loaded.
			checkServerMessage(1);
			checkServerMessage(0);
			// An online message shown in this tick suppresses the offline reminder.
			if (!showOnLineNotice()) {
				long currentSecond = System.currentTimeMillis()/1000;
				// Offline reminders need the app not running and more than 3660 s since the last
				// one; lastOffTime is saved only when a notice was actually shown.
				if(!isRuning && ((currentSecond - lastOffTime) > OFFLINE_INTERVAL)){
					if (showOffLineNotice()) {
						lastOffTime = currentSecond;
						prefs.edit().putLong("LAST_OFF_TIME", lastOffTime).commit();
					}
				}
			}
        }
     };
     protected void checkServerMessage(final int type){
        String url = noticeUrl;
        try{
	        if(url!=null){
	    		RequestParams params = new RequestParams();
	            // Type 0 reports the loaded offline rules version; type 1 sends the current online
	            // message id, or 0 when none is loaded.
	            if(type==0){
	            	params.put("type", "0");
	            	params.put("ver", String.valueOf(ver));
	            }else{
	            	params.put("type", "1");
		            params.put("id", String.valueOf((onLineMsg==null)?0:onLineMsg.id));
	            } 
	            AsyncHttpClient httpClient = new AsyncHttpClient();
	        	AsyncHttpResponseHandler httpHandler = new AsyncHttpResponseHandler() { 
					@Override
					public void onSuccess(String response) { 
						// Replies of five characters or fewer are dropped without parsing.
						if(response.length()>5){
							onResp(response);
						}
					}    
					@Override
					public void onFailure(Throwable err, String error) { 
						System.out.println("fail:" + err.toString());
					}
				 }; 
	             httpClient.post(noticeUrl, params, httpHandler); 
	        }
        }catch(Exception e){
			e.printStackTrace();
		}
    }

    protected synchronized boolean showOffLineNotice() {
		Calendar calendar = Calendar.getInstance();
		// Time of day as HHMM: for example, 20:45 gives 2045, which falls inside the default
		// window 2000 to 2100.
		int time = calendar.get(Calendar.HOUR_OF_DAY) * 100+ calendar.get(Calendar.MINUTE);
		long lastTime = prefs.getLong("LAST_ONLINE_TIME", 0);
		if (lastTime == 0){
			prefs.edit().putLong("LAST_ONLINE_TIME",System.currentTimeMillis()).commit();
		}
		// Whole hours since the app was last seen running, truncated: 30.5 hours gives 30, which
		// selects the default 25 to 48 entry.
		int offTime = (int) ((System.currentTimeMillis() - lastTime)/3600000);
		int i = 0;
		int size = checkPoints.size();
		int size2 = msgList.size();
		if(size<=0 || size2<=0){
			return false;
		}else{
			// The first window that contains the time, paired with the first msgList entry whose
			// range holds offTime, wins; a matching window with no matching entry falls through to
			// later windows.
			for (; i < size; i++) {
				HashMap<String, Integer> map1 = (HashMap<String, Integer>) checkPoints.get(i);
				if (time >= map1.get("t1") && time <= map1.get("t2")) {
					for(int j=0; j<size2; j++){
						HashMap<String, Object> map2 = (HashMap<String, Object>) msgList.get(j);
						int t1 = (Integer) map2.get("min");
						int t2 = (Integer) map2.get("max");
						if(offTime>= t1 && offTime<=t2){
							showNotice((String)map2.get("msg"));
							return true;
						}
					}              
				}
			}
			return false;
		}
	}
    /**
     * Rebuilds both rule lists from the JSON; a missing field throws midway, which leaves what was
     * built so far and the old ver.
     */
    private void initOfflineMsg(JSONObject params) {
		try {
			checkPoints.clear();
			JSONArray checkPointArray = params.getJSONArray("checkPoints");
			for (int i = 0; i < checkPointArray.length(); i++) {
				JSONObject jo = (JSONObject) checkPointArray.get(i);
				HashMap<String, Integer> map = new HashMap<String, Integer>();
				map.put("t1", jo.getInt("t1"));
				map.put("t2", jo.getInt("t2"));
				checkPoints.add(map);    
				System.out.println(jo.getInt("t1")+":"+jo.getInt("t2"));
			}
			msgList.clear();
			JSONArray msgArray = params.getJSONArray("msgList");
			for (int i = 0; i < msgArray.length(); i++) {
				JSONObject jo = (JSONObject) msgArray.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("min", jo.getInt("min"));
				map.put("max", jo.getInt("max"));
				map.put("msg", jo.getString("msg"));
				msgList.add(map); 
				System.out.println(jo.getInt("min")+":"+jo.getInt("max"));
			}
			ver = params.getInt("ver");               
			lastOffTime = prefs.getLong("LAST_OFF_TIME", 0);
		} catch (Exception e) {          
			e.printStackTrace();
		}	
	}
    /**
     * Returns true only when a new id is loaded; the same id keeps the existing counters. A reply
     * without an id clears the message, in prefs too.
     */
    private boolean initOnlineMsg(JSONObject params){
		boolean ret = false;
    	try {
			if(!params.has("id")){
				onLineMsg = null;
				prefs.edit().remove("OnLineMsg").commit();
			}else{
				int id = params.getInt("id");
				if(onLineMsg==null || id!=onLineMsg.id){
					onLineMsg = new OnLineMsg();
					onLineMsg.setValues(params);
					ret = true;
				}
			}
		} catch (Exception e) {          
			e.printStackTrace();
		}
		return ret;
    }
	/**
	 * A type 0 reply whose ver differs from the loaded one replaces the offline rules and saves
	 * the raw reply. A type 1 reply is saved only when initOnlineMsg loads a new id. Other types,
	 * and a type 0 reply without ver, are ignored.
	 */
	private synchronized void onResp(String response) {
		System.out.println("resp:"+response);
		try{
			JSONObject json = new JSONObject(response);
			int _type = json.getInt("type");
			if(_type==0){
				if(json.has("ver")){
					int mver = json.getInt("ver");
					if(mver!=this.ver){
						initOfflineMsg(json);
						prefs.edit().putString("OFFLineMsg", response).commit();
					}
				}
			}else if(_type==1){
				if(initOnlineMsg(json)){
					prefs.edit().putString("OnLineMsg", response).commit();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
    private synchronized boolean showOnLineNotice() {
    	if(onLineMsg!=null){
    		// maxTime caps how many times the message is shown; times counts the shows so far.
    		if(onLineMsg.maxTime<=onLineMsg.times){
    			return false;
    		}else{
    			long currentSecond = System.currentTimeMillis()/1000;
    			// startTime and endTime are compared to epoch seconds; interval is the minimum
    			// number of seconds between shows.
    			if(currentSecond<onLineMsg.startTime || currentSecond>onLineMsg.endTime){
    				return false;
    			}
    			int sec = (int) (currentSecond-onLineMsg.lastTime);
    			if(sec<onLineMsg.interval){
    				return false;
    			}
    			if(!isRuning || onLineMsg.showInRunning){
    				// A non-empty hour list limits showing to those hours: points 8 and 20 allow
    				// 08:00–08:59 and 20:00–20:59.
    				if(onLineMsg.points.size()>0){
    					boolean showIt = false;
    					int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    					for(int i=0; i<onLineMsg.points.size(); i++){
    						int pt = onLineMsg.points.get(i);
    						if(hour == pt){
    							showIt = true;
    							break;
    						}
    					}
    					if(!showIt) return false;
    				}
    				showNotice(onLineMsg.msg);
    				try {
						// lastTime and times are saved through toJson, so the next service start
						// restores these counters through initOnlineMsg instead of resetting them.
						onLineMsg.lastTime = currentSecond;
						onLineMsg.times++;
						String json = onLineMsg.toJson();
						prefs.edit().putString("OnLineMsg", json).commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
    				return true;
    			}else{
    				return false;
    			}
    		}
    	}else{
    		return false;
    	}
	}
	/**
	 * One server-defined online message, with its display rules and counters; the enclosing
	 * service reads its fields directly.
	 */
	class OnLineMsg{
    	private int id;
		private long startTime;
		private long endTime;
		private int interval;
		private int maxTime;
		private boolean showInRunning;          
		private long lastTime;
		private int times;
		private String msg;
		private ArrayList<Integer> points = new ArrayList<Integer>();
		protected void setValues(JSONObject params){
			try {
				id = params.getInt("id");
				startTime = params.getLong("startTime");
				endTime = params.getLong("endTime");
				interval = params.getInt("interval");
				maxTime = params.getInt("maxTime");
				showInRunning = params.getBoolean("showInRunning");
				msg = params.getString("msg");     
				// lastTime and times are optional, so a fresh server message starts at zero while
				// a saved copy restores its counters.
				if(params.has("lastTime")){
					lastTime = params.getLong("lastTime");
				}          
				if(params.has("times")){
					times = params.getInt("times");
				}     
				// A comma-separated list of hours: "8,20" becomes [8, 20], and an empty string
				// adds none, which means any hour.
				String s = params.getString("points");
				if(!"".equals(s)){
					String[] p1 = s.split(",");
					for(int i=0; i<p1.length; i++){
						int t1 = Integer.valueOf(p1[i]);
						points.add(t1);
					}
				}
				System.out.println("json:"+toJson());
			} catch (Exception e) {
				e.printStackTrace();
			}       
		}
		protected String toJson() throws JSONException{
			JSONObject j = new JSONObject();
			j.put("id", id);
			j.put("startTime", startTime);
			j.put("endTime", endTime);
			j.put("interval", interval);
			j.put("maxTime", maxTime);
			j.put("showInRunning", showInRunning);
			j.put("lastTime", lastTime);
			j.put("times", times);
			j.put("msg", msg);
			// Written only when non-empty, in the same comma-separated form that setValues parses.
			if(points.size()>0){
				StringBuffer sb = new StringBuffer();
				for(int i=0; i<points.size(); i++){
					if(sb.length()>0){
						sb.append(",");
					}
					sb.append(points.get(i));
				}
				j.put("points", sb.toString());
			}
			return j.toString();
		}
    }
	private void startTimer() {
		if(messageCheckTimer==null){
			messageCheckTimer = new Timer();
			// The first tick comes after 10 seconds; the null check keeps a second call from
			// adding another timer.
			messageCheckTimer.schedule(new getMessageTask(), 10000, SERVER_TIME_INTERVAL);
		}
	}
	
	private void showNotice(String contentText){
		// Tapping opens the app's launch activity; when there is no launch intent, nothing is
		// shown.
		Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(getBaseContext().getPackageName());
		if (i != null) {   
			Notification n = new Notification(getBaseContext().getApplicationInfo().icon, contentText, System.currentTimeMillis());  
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK  | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pd = PendingIntent.getActivity(getBaseContext(),0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			// The LED blinks 300 ms on and 1000 ms off; the notice cancels itself when tapped and
			// plays the default sound.
			n.ledARGB = 0xffffff;   
			n.ledOnMS = 300; 
			n.ledOffMS = 1000;  
			n.flags |= Notification.FLAG_SHOW_LIGHTS;  
			n.flags |= Notification.FLAG_AUTO_CANCEL;  
			n.defaults |= Notification.DEFAULT_SOUND;
			n.setLatestEventInfo(getBaseContext(), title, contentText, pd);  
			NotificationManager nm = (NotificationManager) getBaseContext().getSystemService(Context.NOTIFICATION_SERVICE);  
			// Fixed id 0, so each notice replaces the previous one.
			nm.notify(0, n);
		}
	}
}
