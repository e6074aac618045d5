/*
 * Parses a lock event from JSON into LockContent. Most fields come from a JSON string nested under
 * "content", while deviceid and msgidx come from the outer object. LockContent also derives a
 * local image path from its time and creates the day folder as a side effect.
 */
package com.privaria.cloud;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

import welberia.com.general.privaria.Config;

public class CloudLockInfo {
	private static final String TAG = "CloudVisitInfo";

	public long msgidx;
	public String msgtype;
	public LockContent content;

	public static class LockContent implements Serializable {
		public long time;
		public String type;
		public String img;
		public String deviceid;
		public long msgidx;
		public String aeskey;
		public int flag;
		public String video;
		public String lasttime;

		/**
		 * time is in seconds and is multiplied by 1000 for Date, so the milliseconds part is
		 * always 000. In UTC, time 60 gives folder "1970-01-01" and file
		 * "P_1970_01_01_00_01_00_000.jpg". The folder is created if absent, and the mkdirs result
		 * is ignored.
		 */
		public String getLocalImgPath() {
			SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd"); // 格式化时间
			Date date = new Date(time * 1000);// a Date object
			String dateStr = sdfDate.format(date);
			File file = new File(Config.WELBERIA_ALARM_PATH, dateStr);
			if (!file.exists()) {
				file.mkdirs();
			}
			sdfDate = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS"); // 格式化时间

			return file.getAbsolutePath() + "/P_" + sdfDate.format(new Date(time * 1000)) + ".jpg";
		}


	}

	/**
	 * A missing or non-JSON "content" makes the JSONObject constructor throw, so null is returned.
	 * The outer CloudLockInfo fields are not filled here.
	 */
	public static LockContent fromJson(JSONObject data) {
		try {
			LockContent content = new LockContent();

			JSONObject jsonContent = new JSONObject(data.optString("content"));

			content.time = jsonContent.optLong("time");
			content.type = jsonContent.optString("type");
			content.img = jsonContent.optString("img");
			content.deviceid = data.optString("deviceid");
			content.msgidx = data.optLong("msgidx");
			content.aeskey = jsonContent.optString("aeskey");
			content.flag = jsonContent.optInt("flag");
			content.video = jsonContent.optString("video");
			content.lasttime = jsonContent.optString("lasttime");

			return content;
		} catch (Exception e) {
			return null;
		}
	}
}
