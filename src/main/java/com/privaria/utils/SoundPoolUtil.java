/*
 * Plays camera sounds through one lazily created MediaActionSound and starts ringtones that are
 * kept by id until stopped. init must be called with a context before any ringtone can play; the
 * camera sounds need no context.
 */
package com.privaria.utils;

import android.content.Context;
import android.media.MediaActionSound;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.SparseArray;

/**
 * UI sounds: the system camera shutter and record start/stop sounds, and the phone's ringtone
 * (looped) for a ringing doorbell.
 */
public class SoundPoolUtil {
    private static Context sContext;
    private static MediaActionSound sActionSound;
    private static final SparseArray<Ringtone> sRings = new SparseArray<Ringtone>();
    private static int sNextId = 1;

    public static synchronized void init(Context context) {
        // Keeps the application context when there is one, so this static field does not hold an
        // activity.
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static void playSound4Takepicture() {
        play(MediaActionSound.SHUTTER_CLICK);
    }

    public static void playSound4Record() {
        play(MediaActionSound.START_VIDEO_RECORDING);
    }

    public static void playSound4StopRecord() {
        play(MediaActionSound.STOP_VIDEO_RECORDING);
    }

    /** Starts the ringtone and returns its id for stopPlaySoundDoorring, 0 if none could play. */
    public static synchronized int playSound4Doorring() {
        if (sContext == null) {
            return 0;
        }
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        Ringtone ring = uri == null ? null : RingtoneManager.getRingtone(sContext, uri);
        if (ring == null) {
            return 0;
        }
        // Looping is set only on API 28 and up; older systems play the ringtone once.
        if (Build.VERSION.SDK_INT >= 28) {
            ring.setLooping(true);
        }
        ring.play();
        // Ids start at 1 and only grow, so 0 never names a ringtone and can mean none.
        int id = sNextId++;
        sRings.put(id, ring);
        return id;
    }

    public static synchronized void stopPlaySoundDoorring(int id) {
        // An unknown or already stopped id does nothing.
        Ringtone ring = sRings.get(id);
        if (ring != null) {
            ring.stop();
            sRings.remove(id);
        }
    }

    private static synchronized void play(int sound) {
        if (sActionSound == null) {
            sActionSound = new MediaActionSound();
        }
        sActionSound.play(sound);
    }
}
