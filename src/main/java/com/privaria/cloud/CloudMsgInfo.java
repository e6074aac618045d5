/*
 * Models a cloud message record, turns its JSON into holder objects, works out where its alarm
 * image or video belongs on local storage, and fetches the image there. Message JSON goes through
 * fromJson or MsgNotification.fromNotifyJson into plain objects. MsgContent then derives a
 * per-day, per-device path under Config.WELBERIA_ALARM_PATH from its time and deviceid.
 * downloadImage fills that path, through CloudStorage.getFile when an AES key is present or with a
 * plain OkHttp GET otherwise, and reports through ICloudStorageCallback. Parsing has to come
 * first, since the path and the download read time, deviceid, img and aeskey.
 */
package com.privaria.cloud;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import com.privaria.utils.APPChannelManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import welberia.com.general.privaria.Config;

/**
 * The top-level fields, content and notification are filled only through setters; fromJson builds
 * and returns just a MsgContent and does not touch an outer CloudMsgInfo.
 */
public class CloudMsgInfo {
    private static final String TAG = "VEyes_CloudMsgInfo";
    public long msgidx;
    public String msgtype;
    public int time;

    public static class MsgNotification {
        private String f;
        private String friendimg;
        private String friendname;
        private String frienduuid;
        private int ret;
        private String sn;
        private int time;
        private int type;

        /**
         * The opt getters return 0 or an empty string for an absent key instead of throwing, so a
         * sparse object still yields a notification. The catch only turns a null jsonObject, which
         * throws a NullPointerException, into a null result. The type field is read from the
         * "bondtype" key, not "type".
         */
        public static MsgNotification fromNotifyJson(JSONObject jsonObject) {
            try {
                MsgNotification msgNotification = new MsgNotification();
                msgNotification.setType(jsonObject.optInt("bondtype"));
                msgNotification.setSn(jsonObject.optString("sn"));
                msgNotification.setTime(jsonObject.optInt("time"));
                msgNotification.setRet(jsonObject.optInt("ret"));
                msgNotification.setF(jsonObject.optString("f"));
                msgNotification.setFrienduuid(jsonObject.optString("frienduuid"));
                msgNotification.setFriendname(jsonObject.optString("friendname"));
                msgNotification.setFriendeimg(jsonObject.optString("friendimg"));
                return msgNotification;
            } catch (Exception e) {
                return null;
            }
        }

        public String getF() {
            return this.f;
        }

        public String getFriendimg() {
            return this.friendimg;
        }

        public String getFriendname() {
            return this.friendname;
        }

        public String getFrienduuid() {
            return this.frienduuid;
        }

        public int getRet() {
            return this.ret;
        }

        public String getSn() {
            return this.sn;
        }

        public int getTime() {
            return this.time;
        }

        public int getType() {
            return this.type;
        }

        public void setF(String f) {
            this.f = f;
        }

        public void setFriendeimg(String friendimg) {
            this.friendimg = friendimg;
        }

        public void setFriendname(String friendname) {
            this.friendname = friendname;
        }

        public void setFrienduuid(String frienduuid) {
            this.frienduuid = frienduuid;
        }

        public void setRet(int ret) {
            this.ret = ret;
        }

        public void setSn(String sn) {
            this.sn = sn;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public static class MsgContent implements Serializable {
        public String aeskey;
        public String category;
        public String deviceid;
        public int face;
        public Bitmap faceImg;
        public int flag;
        public String img;
        public long msgidx;
        public boolean selected;
        public int time;
        public String type;
        public String video;

        /**
         * These defaults hold only for objects built by hand. fromJson overwrites category with
         * the "category" value, and that is an empty string, not "0", when the key is absent.
         */
        public MsgContent() {
            this.category = "0";
            this.face = 0;
            this.faceImg = null;
        }

        public String getAeskey() {
            return this.aeskey;
        }

        public String getCategory() {
            return this.category;
        }

        public String getDeviceid() {
            return this.deviceid;
        }

        public int getFlag() {
            return this.flag;
        }

        public String getImg() {
            return this.img;
        }

        /**
         * Comparing canonical paths resolves "." and ".." segments and symlinks first. Appending
         * File.separator keeps /a/bc from counting as inside /a/b. An IOException counts as
         * outside.
         */
        private static boolean isWithinDir(File base, File dir) {
            try {
                String basePath = base.getCanonicalPath();
                String dirPath = dir.getCanonicalPath();
                return dirPath.equals(basePath) || dirPath.startsWith(basePath + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        /**
         * Builds <WELBERIA_ALARM_PATH>/<yyyy-MM-dd>/<deviceid>/P_<timestamp>.jpg and creates the
         * folders as needed. deviceid must be non-null, because File(File, String) throws on a
         * null child.
         */
        public String getLocalImgPath() {
            // time is in seconds, and widening to long before multiplying by 1000 avoids int
            // overflow: 3,000,000 seconds times 1000 is 3,000,000,000, above Integer.MAX_VALUE
            // (2,147,483,647). The day folder name uses the device's default time zone.
            String simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd").format(new Date(((long) this.time) * 1000));
            File alarmdir = new File(Config.WELBERIA_ALARM_PATH, simpleDateFormat);
            try {
                if (!alarmdir.exists()) {
                    // mkdirs reports failure by returning false rather than throwing, so the catch
                    // sees only a SecurityException; a failed creation shows up later as a missing
                    // folder.
                    alarmdir.mkdirs();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            File picdir = new File(alarmdir, this.deviceid);
            // A deviceid such as "../x" resolves outside the day folder, so no folder is created
            // for it and the placeholder path below is returned.
            boolean inside = isWithinDir(alarmdir, picdir);
            try {
                if (inside && !picdir.exists()) {
                    picdir.mkdirs();
                }
            } catch (SecurityException e2) {
                e2.printStackTrace();
            }
            if (inside && picdir.exists()) {
                // Only whole seconds reach the formatter, so the SSS millisecond field always
                // comes out as 000.
                return picdir.getAbsolutePath() + "/P_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS").format(new Date(((long) this.time) * 1000)) + ".jpg";
            }
            // This is the fallback when the device folder is missing or lies outside the day
            // folder, and every such call returns this same file name.
            return Config.WELBERIA_ALARM_PATH + "/P_placeholder.jpg";
        }

        /**
         * This uses the same day-folder rule as getLocalImgPath but without the per-device
         * subfolder, so it needs no deviceid and puts all devices' images for a day in one folder.
         */
        public String getLocalImgPathOld() {
            String simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd").format(new Date(((long) this.time) * 1000));
            File alarmdir = new File(Config.WELBERIA_ALARM_PATH, simpleDateFormat);
            try {
                if (!alarmdir.exists()) {
                    alarmdir.mkdirs();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            if (alarmdir.exists()) {
                return alarmdir.getAbsolutePath() + "/P_" + new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss_SSS").format(new Date(((long) this.time) * 1000)) + ".jpg";
            }
            return Config.WELBERIA_ALARM_PATH + "/P_placeholder.jpg";
        }

        public String getLocalVideoPath() {
            String simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd").format(new Date(((long) this.time) * 1000));
            File alarmdir = new File(Config.WELBERIA_ALARM_PATH, simpleDateFormat);
            try {
                if (!alarmdir.exists()) {
                    alarmdir.mkdirs();
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
            File picdir = new File(alarmdir, this.deviceid);
            boolean inside = isWithinDir(alarmdir, picdir);
            try {
                if (inside && !picdir.exists()) {
                    picdir.mkdirs();
                }
            } catch (SecurityException e2) {
                e2.printStackTrace();
            }
            if (inside && picdir.exists()) {
                // The video is named by the raw seconds value, so time 1234 gives <device
                // folder>/1234.mp4, unlike the formatted image names.
                return picdir.getAbsolutePath() + "/" + this.time + ".mp4";
            }
            return Config.WELBERIA_ALARM_PATH + "/V_placeholder.mp4";
        }

        public long getMsgidx() {
            return this.msgidx;
        }

        public int getTime() {
            return this.time;
        }

        public String getType() {
            return this.type;
        }

        public String getVideo() {
            return this.video;
        }

        public boolean isSelected() {
            return this.selected;
        }

        public void setAeskey(String aeskey) {
            this.aeskey = aeskey;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setDeviceid(String deviceid) {
            this.deviceid = deviceid;
        }

        public void setFlag(int flag) {
            this.flag = flag;
        }

        public void setImg(String img) {
            this.img = img;
        }

        public void setMsgidx(long msgidx) {
            this.msgidx = msgidx;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public void setTime(int time) {
            this.time = time;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setVideo(String video) {
            this.video = video;
        }

        @Override
        public String toString() {
            return "MsgContent{time=" + this.time + ", type='" + this.type + '\'' + ", img='" + this.img + '\'' + ", video='" + this.video + '\'' + ", msgidx=" + this.msgidx + ", deviceid='" + this.deviceid + '\'' + ", aeskey='" + this.aeskey + '\'' + ", selected=" + this.selected + ", flag=" + this.flag + ", category='" + this.category + '\'' + ", face=" + this.face + ", faceImg=" + this.faceImg + '}';
        }
    }

    /**
     * The "content" value is itself a JSON string, so it is parsed a second time. time, type, img,
     * video, aeskey, flag and category come from that inner object, while deviceid and msgidx come
     * from the outer one. A missing or malformed content string makes the JSONObject constructor
     * throw, and the method then returns null, so callers must check for null.
     */
    public static MsgContent fromJson(JSONObject jsonMsg) {
        try {
            MsgContent msgContent = new MsgContent();
            JSONObject jsonContent = new JSONObject(jsonMsg.optString("content"));
            msgContent.setTime(jsonContent.optInt("time"));
            msgContent.setType(jsonContent.optString("type"));
            msgContent.setImg(jsonContent.optString("img"));
            msgContent.setVideo(jsonContent.optString("video"));
            msgContent.setDeviceid(jsonMsg.optString("deviceid"));
            msgContent.setMsgidx(jsonMsg.optLong("msgidx"));
            msgContent.setAeskey(jsonContent.optString("aeskey"));
            msgContent.setFlag(jsonContent.optInt("flag"));
            msgContent.setCategory(jsonContent.optString("category"));
            return msgContent;
        } catch (Exception e) {
            return null;
        }
    }

    public MsgContent getContent() {
        return this.content;
    }

    public MsgContent content;
    public MsgNotification notification;

    public long getMsgidx() {
        return this.msgidx;
    }

    public String getMsgtype() {
        return this.msgtype;
    }

    public MsgNotification getNotification() {
        return this.notification;
    }

    public int getTime() {
        return this.time;
    }

    public void setContent(MsgContent content) {
        this.content = content;
    }

    public void setMsgidx(long msgidx) {
        this.msgidx = msgidx;
    }

    public void setMsgtype(String msgtype) {
        this.msgtype = msgtype;
    }

    public void setNotification(MsgNotification notification) {
        this.notification = notification;
    }

    public void setTime(int time) {
        this.time = time;
    }

    /**
     * The aeskey decides the transfer: a non-empty key takes the encrypted path through
     * CloudStorage.getFile, and an empty or null key takes a plain HTTP GET of img. Both write to
     * getLocalImgPath, which also creates the folders.
     */
    public static void downloadImage(final MsgContent msgContent, final ICloudStorageCallback cloudStorageCallback) {
        String message;
        if (!TextUtils.isEmpty(msgContent.getAeskey())) {
            CloudConfig.curUser();
            if (APPChannelManager.gBDebugFlagSwitch) {
                message = "## downloadImg: " + msgContent.getImg() + ", aesKey:" + msgContent.getAeskey();
                Log.d(TAG, message);
            }
            String name = msgContent.getLocalImgPath();
            // When the caller passes no callback, a logging one is substituted, so this path never
            // hands getFile a null callback.
            ICloudStorageCallback callback = cloudStorageCallback;
            if (callback == null) {
                callback = new ICloudStorageCallback() {
                    @Override
                    public void onFile(int ret, String name) {
                        Log.d(CloudMsgInfo.TAG, "## downloadImg, onFile: " + ret + ", file:" + name);
                    }
                };
            }
            CloudStorage.getFile(msgContent.getImg(), msgContent.getAeskey(), name, callback);
            return;
        }
        // Each call builds a new OkHttpClient, and enqueue runs the callbacks on an OkHttp worker
        // thread, not the caller's. An img that is not an http or https URL makes
        // Request.Builder.url throw here, on the caller's thread.
        new OkHttpClient().newCall(new Request.Builder().get().url(msgContent.getImg()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d(CloudMsgInfo.TAG, "onFailure: ");
                // Reported as a failed download (-1, no file), so the caller can try again.
                if (cloudStorageCallback != null) {
                    cloudStorageCallback.onFile(-1, null);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is saved whatever the status. Only 200 is mapped to 0; any other code,
                // such as 404, is passed on unchanged together with the file name.
                int retCode = response.code();
                Log.d(CloudMsgInfo.TAG, "onResponse: " + response.code());
                String name = msgContent.getLocalImgPath();
                File file = new File(name);
                FileOutputStream fos = new FileOutputStream(file);
                InputStream inputStream = response.body().byteStream();
                // The body is copied in 1024-byte chunks until read returns -1 at the end of the
                // stream.
                byte[] buff = new byte[1024];
                while (true) {
                    int len = inputStream.read(buff);
                    if (len == -1) {
                        break;
                    }
                    fos.write(buff, 0, len);
                }
                fos.close();
                inputStream.close();
                ICloudStorageCallback iCloudStorageCallback = cloudStorageCallback;
                if (iCloudStorageCallback != null) {
                    if (retCode == 200) {
                        retCode = 0;
                    }
                    iCloudStorageCallback.onFile(retCode, name);
                }
            }
        });
    }
}
