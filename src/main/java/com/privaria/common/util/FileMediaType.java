/*
 * Classifies a file name by the text after its last dot, compared in lower case, and maps the
 * resulting type to a wildcard MIME type for opening the file. Names without a known extension
 * fall into TYPE_OTHER.
 */
package com.privaria.common.util;

import java.util.Locale;

/**
 * Media type of a file from its extension: 1 photo, 2 video, 4 audio, 0 anything else.
 */
public class FileMediaType {
    public static final int TYPE_OTHER = 0;
    public static final int TYPE_PHOTO = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_AUDIO = 4;

    public static int getMediaType(String name) {
        if (name == null) {
            return TYPE_OTHER;
        }
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return TYPE_OTHER;
        }
        // Only the last extension counts and case is ignored: "a.JPG" is a photo, "b.tar.gz" is
        // other, and "x." gives an empty extension and is other.
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        switch (ext) {
            case "jpg":
            case "jpeg":
            case "png":
            case "bmp":
            case "gif":
            case "webp":
                return TYPE_PHOTO;
            case "mp4":
            case "3gp":
            case "mkv":
            case "mov":
            case "avi":
            case "ts":
                return TYPE_VIDEO;
            case "amr":
            case "aac":
            case "mp3":
            case "wav":
            case "pcm":
                return TYPE_AUDIO;
            default:
                return TYPE_OTHER;
        }
    }

    public static String getOpenMIMEType(int type) {
        switch (type) {
            case TYPE_PHOTO:
                return "image/*";
            case TYPE_VIDEO:
                return "video/*";
            case TYPE_AUDIO:
                return "audio/*";
            default:
                return "*/*";
        }
    }
}
