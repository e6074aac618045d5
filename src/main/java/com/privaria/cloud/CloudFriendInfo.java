package com.privaria.cloud;

import org.json.JSONObject;

/**
 * One user a device is shared with (an entry of the "friendlist" reply; keys uuid/nickname/img,
 * or frienduuid/friendname/friendimg as in "bond" messages).
 */
public class CloudFriendInfo {
    private String uuid;
    private String nickname;
    private String img;

    public static CloudFriendInfo fromJson(JSONObject jso) {
        CloudFriendInfo info = new CloudFriendInfo();
        info.uuid = jso.optString("uuid", jso.optString("frienduuid"));
        info.nickname = jso.optString("nickname", jso.optString("friendname"));
        info.img = jso.optString("img", jso.optString("friendimg"));
        return info;
    }

    public String getUuid() {
        return uuid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getImg() {
        return img;
    }
}
