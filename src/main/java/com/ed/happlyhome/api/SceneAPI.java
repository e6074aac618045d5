/*
 * Builds request parameters for the scene screens and passes them, with a service URL looked up by
 * key through GlobalConfig, to the inherited httpCallback along with the caller's Handler. Every
 * method returns void, so the Handler is the only link back to the caller. getSceneList,
 * getSceneInfo and getSceneDevice read the uid or token of the user held in GlobalApplication, so
 * a user must be signed in first. addScene alone takes its URL and parameters from the caller.
 */
package com.ed.happlyhome.api;

import android.app.Activity;
import android.os.Handler;

import com.ed.happlyhome.R;
import com.ed.happlyhome.application.GlobalApplication;
import com.ed.happlyhome.config.GlobalConfig;

import java.util.HashMap;

public class SceneAPI extends BaseAPI {

	/**
	 * 场景列表
	 *
	 * @param activity
	 * @param handler
	 */
	public static void getSceneList(Activity activity, Handler handler,
			int type, int pageNum, int pageSize, boolean isloading) {
		String url = GlobalConfig.getServiceUrl("sceneList");
		HashMap<String, Object> params = new HashMap<>();
		// Numbers become strings by concatenating them with an empty string, so a type of 2 goes
		// out as "2". Most numeric parameters in these classes use the same pattern.
		params.put("uid", "" + GlobalApplication.getInstance().user.getUid());
		params.put("type", "" + type);
		params.put("pageNum", "" + pageNum);
		params.put("pageSize", "" + pageSize);
		httpCallback(activity, handler, url, params, true);
	}

	/**
	 * 场景信息
	 */
	public static void getSceneInfo(Activity activity, Handler handler,
			int sceneID) {
		String url = GlobalConfig.getServiceUrl("sceneInfo");
		HashMap<String, Object> params = new HashMap<>();
		params.put("uid", "" + GlobalApplication.getInstance().user.getUid());
		// The scene ID goes under the key "sid", the same key that deleteScene and execScene use.
		params.put("sid", "" + sceneID);
		httpCallback(activity, handler, url, params, true);
	}

	/**
	 * 获取关联所有的设备列表
	 *
	 */
	public static void getSceneDevice(Activity activity, Handler handler) {
		String url = GlobalConfig.getServiceUrl("sceneDevice");
		HashMap<String, Object> params = new HashMap<>();
		// Unlike the other calls here, this one identifies the user by token rather than uid, and
		// it adds the app's language string resource.
		params.put("token", GlobalApplication.getInstance().user.getToken());
		params.put("language", activity.getString(R.string.language));
		httpCallback(activity, handler, url, params, true);
	}

	/**
	 * 添加场景
	 */
	public static void addScene(Activity activity, Handler handler, String url,
			HashMap params) {
		// The caller supplies both the URL and the raw HashMap, so nothing here checks which keys
		// the map contains.
		httpCallback(activity, handler, url, params, true);
	}

	/**
	 * 删除场景
	 *
	 */
	public static void deleteScene(Activity activity, Handler handler,
			int sceneID) {
		String url = GlobalConfig.getServiceUrl("delScene");
		HashMap<String, Object> params = new HashMap<>();
		// Only the scene ID is sent; no uid is added here, unlike in getSceneInfo.
		params.put("sid", "" + sceneID);
		httpCallback(activity, handler, url, params, true);

	}

	/**
	 * 执行场景
	 *
	 * @param activity
	 * @param sceneId
	 */
	public static void execScene(Activity activity, Handler handler, int sceneId) {
		String url = GlobalConfig.getServiceUrl("execScene");
		HashMap<String, Object> params = new HashMap<>();
		params.put("sid", "" + sceneId);
		httpCallback(activity, handler, url, params, true);
	}
}
