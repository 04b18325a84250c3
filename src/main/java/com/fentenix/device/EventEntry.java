/*
 * Holds one event and turns it into a single newline-terminated JSON line with the DeviceUtils
 * session id, the event and group ids, optional extra data, and the time of serialization in
 * milliseconds, not the time of construction.
 */
package com.fentenix.device;

import android.util.Log;

import com.fentenix.common.DeviceUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventEntry {
	/** 事件id */
	public String eventId = "";

	/** 事件消息 */
	public String label = "";

	/** 事件标签 */
	public String tag = "";

	/** 事件附加数据 */
	public Map eventData = null;

	/** Group ID */
	String groupId = "";

	/**
	 * 初始化一个事件属性
	 * 
	 * @param eventId
	 *            事件id
	 * @param groupId
	 *            Group ID
	 * @param eventData
	 *            事件附加数据
	 */
	public EventEntry(String eventId, String groupId, Map eventData) {
		// A null eventId becomes empty, but groupId is stored as given; with org.json, putting a
		// null value removes the key, so a null groupId leaves groupID out of the line.
		this.eventId = eventId == null ? "" : eventId;
		this.eventData = eventData;
		this.groupId = groupId;
	}

	public final String toJsonLine() {
		JSONObject event = new JSONObject();
		try {
			event.put("sessionId", DeviceUtils.getSessionId());
			event.put("eventId", eventId);
			event.put("groupID", groupId);
			event.put("occurTime", System.currentTimeMillis());
			if (eventData != null) {
				JSONObject edata = new JSONObject();
				for (Iterator iterator = eventData.entrySet().iterator(); iterator
						.hasNext();) {
					Map.Entry entry = (Map.Entry) iterator.next();
					// Keys are cast to String, so a map with non-String keys throws
					// ClassCastException, which this method does not catch.
					edata.put((String) entry.getKey(), entry.getValue());
				}
				event.put("eventData", edata);
			}
			// The trailing newline keeps entries on separate lines when several are concatenated.
			return event.toString() + "\n";
		} catch (JSONException e) {
			Log.e("EventEntry", "to jason fail why?", e);
		}
		return null;

	}
}
