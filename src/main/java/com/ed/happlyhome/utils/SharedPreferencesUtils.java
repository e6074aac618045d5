/*
 * Stores and reads values in one private preferences file. setParam picks the typed put from the
 * runtime class of the value, and getParam picks the typed get from the class of the default. A
 * default of a different type than the stored value makes the SharedPreferences getter throw
 * ClassCastException. saveObject and readObject Java-serialize an object and keep it as Base64
 * text.
 */
package com.ed.happlyhome.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.ed.happlyhome.security.Base64Utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * @Detail：SharedPreferences 存取; 简单值按默认值的类型读写, 对象用 Java 序列化后存成 Base64 文本
 */
public class SharedPreferencesUtils {
    private static final String FILE_NAME = "happlyhome_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 保存数据, 类型取自 object (String/Integer/Boolean/Float/Long), 其他类型按字符串保存
     */
    public static void setParam(Context context, String key, Object object) {
        SharedPreferences.Editor editor = prefs(context).edit();
        // Strings and all other types go through toString, so a Double is stored as text and must
        // be read back with a String default.
        if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object == null) {
            editor.remove(key);
        } else {
            editor.putString(key, object.toString());
        }
        // apply writes to disk in the background, but getParam sees the new value immediately.
        editor.apply();
    }

    /**
     * 读取数据, 类型取自默认值
     */
    public static Object getParam(Context context, String key, Object defaultObject) {
        SharedPreferences sp = prefs(context);
        if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null default reads a string that falls back to null. A number stored under this key
        // would make getString throw.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }

    /**
     * 保存可序列化对象; object 为 null 时删除该键
     */
    public static void saveObject(Context context, String key, Object object) {
        if (object == null) {
            prefs(context).edit().remove(key).apply();
            return;
        }
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The object and everything it refers to must be Serializable. Otherwise the exception
            // is printed and nothing is stored.
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(object);
            // Closing flushes the stream, so toByteArray holds the whole serialized form.
            oos.close();
            prefs(context).edit().putString(key, Base64Utils.encode(bos.toByteArray())).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 读取对象, 没有或无法还原时返回 null
     */
    public static Object readObject(Context context, String key) {
        String text = prefs(context).getString(key, null);
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            // Bad Base64 (IllegalArgumentException), corrupt data or classes that cannot be found
            // all reach the catch and give null.
            ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(Base64Utils.decode(text)));
            Object object = ois.readObject();
            ois.close();
            return object;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
