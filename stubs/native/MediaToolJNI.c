/*
 * Stand-in for the maker's native media library (libMediaToolJNI: JNI side of
 * com.media.tool.GLMediaPlayer, MediaExtractor and MediaProcess), which is not available.
 * It decodes and renders nothing; it keeps each object's state and makes the callbacks the Java
 * side waits for, from native threads (attached to the JVM only while calling back):
 *  GLMediaPlayer
 *   - setDataSourceUrl(url): "url://...did=..." is live (no end); "file://<path>" or
 *     "url://...file=<path>" is a clip of 10 s (position advances in real time, then 201 EOF and
 *     2 playback complete);
 *   - start(): onEvent 1 prepared, 200/3 stream mode 1 (relay), 200/0 start unix time, then
 *     1000 video frames (p2 = (w/8)<<8 | h/8, 1280x720) every 200 ms for 2 s and every 1 s after,
 *     and 200/1 download size every second; start() after pause() resumes; seekTo -> 4;
 *     with each frame, unless muted, 160 samples of silent 8 kHz PCM through playAudioStream;
 *   - snapshot(path) writes a small valid JPEG (160x90, grey) and returns 0;
 *   - startRecord(path) opens the file; stopRecord() fills it (a copy of the local source, or of
 *     <cloudstorage.dir>/<file=...> for cloud clips, else a bare MP4 header) and reports 200/2;
 *   - sendData(name//options, data) uploads: data is appended to <cloudstorage.dir>/<name> (kept
 *     under 1 MB), null data ends the object; returns 0. writeBuffer returns its length.
 *  MediaExtractor: state in mNativeContext; start() reports 100003 (end of stream) since nothing
 *   is demuxed. MediaProcess: state in mMediaProcess; start() copies the input file to the output
 *   file, reports progress (1, percent) and, when setThumbnailInfo asked for them, grey thumbnails
 *   (2, index, (h<<16)|w, int[] ARGB).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <time.h>
#include <unistd.h>
#include <sys/stat.h>

static const unsigned char k_jpeg[] = {
    0xff,0xd8,0xff,0xe0,0x00,0x10,0x4a,0x46,0x49,0x46,0x00,0x01,0x02,0x00,0x00,0x01,
    0x00,0x01,0x00,0x00,0xff,0xdb,0x00,0x43,0x00,0x08,0x06,0x06,0x07,0x06,0x05,0x08,
    0x07,0x07,0x07,0x09,0x09,0x08,0x0a,0x0c,0x14,0x0d,0x0c,0x0b,0x0b,0x0c,0x19,0x12,
    0x13,0x0f,0x14,0x1d,0x1a,0x1f,0x1e,0x1d,0x1a,0x1c,0x1c,0x20,0x24,0x2e,0x27,0x20,
    0x22,0x2c,0x23,0x1c,0x1c,0x28,0x37,0x29,0x2c,0x30,0x31,0x34,0x34,0x34,0x1f,0x27,
    0x39,0x3d,0x38,0x32,0x3c,0x2e,0x33,0x34,0x32,0xff,0xdb,0x00,0x43,0x01,0x09,0x09,
    0x09,0x0c,0x0b,0x0c,0x18,0x0d,0x0d,0x18,0x32,0x21,0x1c,0x21,0x32,0x32,0x32,0x32,
    0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,
    0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,
    0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0x32,0xff,0xc0,
    0x00,0x11,0x08,0x00,0x5a,0x00,0xa0,0x03,0x01,0x22,0x00,0x02,0x11,0x01,0x03,0x11,
    0x01,0xff,0xc4,0x00,0x1f,0x00,0x00,0x01,0x05,0x01,0x01,0x01,0x01,0x01,0x01,0x00,
    0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x01,0x02,0x03,0x04,0x05,0x06,0x07,0x08,0x09,
    0x0a,0x0b,0xff,0xc4,0x00,0xb5,0x10,0x00,0x02,0x01,0x03,0x03,0x02,0x04,0x03,0x05,
    0x05,0x04,0x04,0x00,0x00,0x01,0x7d,0x01,0x02,0x03,0x00,0x04,0x11,0x05,0x12,0x21,
    0x31,0x41,0x06,0x13,0x51,0x61,0x07,0x22,0x71,0x14,0x32,0x81,0x91,0xa1,0x08,0x23,
    0x42,0xb1,0xc1,0x15,0x52,0xd1,0xf0,0x24,0x33,0x62,0x72,0x82,0x09,0x0a,0x16,0x17,
    0x18,0x19,0x1a,0x25,0x26,0x27,0x28,0x29,0x2a,0x34,0x35,0x36,0x37,0x38,0x39,0x3a,
    0x43,0x44,0x45,0x46,0x47,0x48,0x49,0x4a,0x53,0x54,0x55,0x56,0x57,0x58,0x59,0x5a,
    0x63,0x64,0x65,0x66,0x67,0x68,0x69,0x6a,0x73,0x74,0x75,0x76,0x77,0x78,0x79,0x7a,
    0x83,0x84,0x85,0x86,0x87,0x88,0x89,0x8a,0x92,0x93,0x94,0x95,0x96,0x97,0x98,0x99,
    0x9a,0xa2,0xa3,0xa4,0xa5,0xa6,0xa7,0xa8,0xa9,0xaa,0xb2,0xb3,0xb4,0xb5,0xb6,0xb7,
    0xb8,0xb9,0xba,0xc2,0xc3,0xc4,0xc5,0xc6,0xc7,0xc8,0xc9,0xca,0xd2,0xd3,0xd4,0xd5,
    0xd6,0xd7,0xd8,0xd9,0xda,0xe1,0xe2,0xe3,0xe4,0xe5,0xe6,0xe7,0xe8,0xe9,0xea,0xf1,
    0xf2,0xf3,0xf4,0xf5,0xf6,0xf7,0xf8,0xf9,0xfa,0xff,0xc4,0x00,0x1f,0x01,0x00,0x03,
    0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x01,0x00,0x00,0x00,0x00,0x00,0x00,0x01,
    0x02,0x03,0x04,0x05,0x06,0x07,0x08,0x09,0x0a,0x0b,0xff,0xc4,0x00,0xb5,0x11,0x00,
    0x02,0x01,0x02,0x04,0x04,0x03,0x04,0x07,0x05,0x04,0x04,0x00,0x01,0x02,0x77,0x00,
    0x01,0x02,0x03,0x11,0x04,0x05,0x21,0x31,0x06,0x12,0x41,0x51,0x07,0x61,0x71,0x13,
    0x22,0x32,0x81,0x08,0x14,0x42,0x91,0xa1,0xb1,0xc1,0x09,0x23,0x33,0x52,0xf0,0x15,
    0x62,0x72,0xd1,0x0a,0x16,0x24,0x34,0xe1,0x25,0xf1,0x17,0x18,0x19,0x1a,0x26,0x27,
    0x28,0x29,0x2a,0x35,0x36,0x37,0x38,0x39,0x3a,0x43,0x44,0x45,0x46,0x47,0x48,0x49,
    0x4a,0x53,0x54,0x55,0x56,0x57,0x58,0x59,0x5a,0x63,0x64,0x65,0x66,0x67,0x68,0x69,
    0x6a,0x73,0x74,0x75,0x76,0x77,0x78,0x79,0x7a,0x82,0x83,0x84,0x85,0x86,0x87,0x88,
    0x89,0x8a,0x92,0x93,0x94,0x95,0x96,0x97,0x98,0x99,0x9a,0xa2,0xa3,0xa4,0xa5,0xa6,
    0xa7,0xa8,0xa9,0xaa,0xb2,0xb3,0xb4,0xb5,0xb6,0xb7,0xb8,0xb9,0xba,0xc2,0xc3,0xc4,
    0xc5,0xc6,0xc7,0xc8,0xc9,0xca,0xd2,0xd3,0xd4,0xd5,0xd6,0xd7,0xd8,0xd9,0xda,0xe2,
    0xe3,0xe4,0xe5,0xe6,0xe7,0xe8,0xe9,0xea,0xf2,0xf3,0xf4,0xf5,0xf6,0xf7,0xf8,0xf9,
    0xfa,0xff,0xda,0x00,0x0c,0x03,0x01,0x00,0x02,0x11,0x03,0x11,0x00,0x3f,0x00,0xe1,
    0xa8,0xa2,0x8a,0xd0,0xcc,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,
    0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,
    0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,
    0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,
    0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,
    0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,
    0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,
    0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,
    0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,
    0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,
    0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,
    0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,
    0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,
    0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,
    0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,0x00,0x28,0xa2,0x8a,
    0x00,0xff,0xd9,
};

/* ---------------- common helpers ---------------- */

static JavaVM *g_vm;

static JNIEnv *attach(int *attached) {
    JNIEnv *env = NULL;
    *attached = 0;
    if ((*g_vm)->GetEnv(g_vm, (void **)&env, JNI_VERSION_1_6) == JNI_EDETACHED) {
        if ((*g_vm)->AttachCurrentThread(g_vm, (void **)&env, NULL) != JNI_OK) return NULL;
        *attached = 1;
    }
    return env;
}

static void detach(int attached) {
    if (attached) (*g_vm)->DetachCurrentThread(g_vm);
}

static void clear_exc(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
}

static char *dup_jstr(JNIEnv *env, jstring s) {
    if (!s) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static char *prop(JNIEnv *env, const char *key) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (jstring)(*env)->CallStaticObjectMethod(env, sys, gp, (*env)->NewStringUTF(env, key));
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return NULL; }
    return v ? dup_jstr(env, v) : NULL;
}

static void mkdirs_for(const char *path) {
    char *p = strdup(path);
    for (char *s = p + 1; *s; s++)
        if (*s == '/') { *s = 0; mkdir(p, 0755); *s = '/'; }
    free(p);
}

static int copy_into(FILE *out, const char *from) {
    FILE *in = fopen(from, "rb");
    if (!in) return -1;
    char buf[8192];
    size_t n;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0) fwrite(buf, 1, n, out);
    fclose(in);
    return 0;
}

static long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

static void start_detached(void *(*fn)(void *), void *arg) {
    pthread_t t;
    pthread_attr_t at;
    pthread_attr_init(&at);
    pthread_attr_setdetachstate(&at, PTHREAD_CREATE_DETACHED);
    pthread_create(&t, &at, fn, arg);
    pthread_attr_destroy(&at);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    (void)reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

/* ---------------- GLMediaPlayer ---------------- */

#define MAX_PLAYERS 32
#define CLIP_MS 10000
#define LIVE_W 1280
#define LIVE_H 720

typedef struct {
    int used;
    jobject obj;             /* global ref */
    jmethodID onEvent;
    char *url;
    char *cloud_dir;         /* cloudstorage.dir at setDataSource time */
    int live;
    int running, paused, muted, gen;
    long pos_ms, dur_ms;
    char *rec_path;
    FILE *rec;
    int surf_w, surf_h;
    char *decrypt_key, *panorama;
} player;

static player g_players[MAX_PLAYERS];
static pthread_mutex_t g_plock = PTHREAD_MUTEX_INITIALIZER;

/* caller holds g_plock */
static player *find_player(JNIEnv *env, jobject thiz, int create) {
    for (int i = 0; i < MAX_PLAYERS; i++)
        if (g_players[i].used && (*env)->IsSameObject(env, g_players[i].obj, thiz)) return &g_players[i];
    if (!create) return NULL;
    for (int i = 0; i < MAX_PLAYERS; i++) {
        if (!g_players[i].used) {
            player *p = &g_players[i];
            memset(p, 0, sizeof *p);
            p->used = 1;
            p->obj = (*env)->NewGlobalRef(env, thiz);
            jclass cls = (*env)->GetObjectClass(env, thiz);
            p->onEvent = (*env)->GetMethodID(env, cls, "onEvent", "(III[B)V");
            (*env)->DeleteLocalRef(env, cls);
            return p;
        }
    }
    /* table full: reuse the oldest slot that is not running */
    for (int i = 0; i < MAX_PLAYERS; i++) {
        if (!g_players[i].running) {
            player *p = &g_players[i];
            (*env)->DeleteGlobalRef(env, p->obj);
            free(p->url); free(p->cloud_dir); free(p->rec_path); free(p->decrypt_key); free(p->panorama);
            if (p->rec) fclose(p->rec);
            p->used = 0;
            return find_player(env, thiz, 1);
        }
    }
    return NULL;
}

static void post_event(jobject obj, jmethodID m, int what, int p1, int p2) {
    int attached;
    JNIEnv *env = attach(&attached);
    if (!env) return;
    (*env)->CallVoidMethod(env, obj, m, what, p1, p2, (jbyteArray)NULL);
    clear_exc(env);
    detach(attached);
}

typedef struct { player *p; int gen; jobject obj; jmethodID m; } play_arg;

static int still_playing(player *p, int gen) {
    pthread_mutex_lock(&g_plock);
    int r = p->used && p->running && p->gen == gen;
    pthread_mutex_unlock(&g_plock);
    return r;
}

static void post_audio(jobject obj) {
    int attached;
    JNIEnv *env = attach(&attached);
    if (!env) return;
    jclass cls = (*env)->GetObjectClass(env, obj);
    jmethodID m = (*env)->GetMethodID(env, cls, "playAudioStream", "([SI)I");
    jshortArray pcm = (*env)->NewShortArray(env, 160);
    if (m) (*env)->CallIntMethod(env, obj, m, pcm, 160);
    clear_exc(env);
    (*env)->DeleteLocalRef(env, pcm);
    (*env)->DeleteLocalRef(env, cls);
    detach(attached);
}

static void *play_thread(void *arg) {
    play_arg *a = arg;
    player *p = a->p;
    int gen = a->gen;
    jobject obj = a->obj;    /* own global ref, valid even if the slot is reused */
    jmethodID m = a->m;
    free(a);
    int frame = ((LIVE_W / 8) << 8) | (LIVE_H / 8);
    post_event(obj, m, 1, 0, 0);                      /* prepared */
    post_event(obj, m, 200, 3, 1);                    /* stream mode: relay */
    post_event(obj, m, 200, 0, (int)time(NULL));      /* start unix time */
    long t0 = now_ms(), last = t0, next_frame = t0, next_info = t0 + 1000;
    int frames = 0;
    while (still_playing(p, gen)) {
        long t = now_ms();
        pthread_mutex_lock(&g_plock);
        int paused = p->paused, live = p->live, muted = p->muted, ended = 0;
        if (!paused && !live) {
            p->pos_ms += t - last;
            if (p->pos_ms >= p->dur_ms) { p->pos_ms = p->dur_ms; ended = 1; p->running = 0; }
        }
        pthread_mutex_unlock(&g_plock);
        last = t;
        if (ended) {
            post_event(obj, m, 201, 0, 0);            /* end of file */
            post_event(obj, m, 2, 0, 0);              /* playback complete */
            break;
        }
        if (!paused && t >= next_frame) {
            post_event(obj, m, 1000, 0, frame);
            if (!muted) post_audio(obj);
            frames++;
            next_frame = t + (t - t0 < 2000 ? 200 : 1000);
        }
        if (!paused && t >= next_info) {
            post_event(obj, m, 200, 1, 64 * 1024);    /* bytes received in the last second */
            next_info = t + 1000;
        }
        usleep(50000);
    }
    int attached;
    JNIEnv *env = attach(&attached);
    if (env) { (*env)->DeleteGlobalRef(env, obj); detach(attached); }
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_media_tool_GLMediaPlayer_setDataSourceUrl(JNIEnv *env, jobject thiz, jstring path, jboolean sw) {
    (void)sw;
    char *url = dup_jstr(env, path);
    if (!url) return JNI_FALSE;
    char *dir = prop(env, "cloudstorage.dir");
    pthread_mutex_lock(&g_plock);
    player *p = find_player(env, thiz, 1);
    if (!p) { pthread_mutex_unlock(&g_plock); free(url); free(dir); return JNI_FALSE; }
    p->running = 0;
    p->gen++;
    free(p->url);
    free(p->cloud_dir);
    p->url = url;
    p->cloud_dir = dir;
    p->live = strncmp(url, "file://", 7) != 0 && strstr(url, "file=") == NULL;
    p->pos_ms = 0;
    p->dur_ms = p->live ? 0 : CLIP_MS;
    p->paused = 0;
    pthread_mutex_unlock(&g_plock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_media_tool_GLMediaPlayer_setDataSourceHandle(JNIEnv *env, jobject thiz, jlong handle, jboolean sw) {
    char buf[64];
    snprintf(buf, sizeof buf, "handle://%lld", (long long)handle);
    return Java_com_media_tool_GLMediaPlayer_setDataSourceUrl(env, thiz, (*env)->NewStringUTF(env, buf), sw);
}

JNIEXPORT void JNICALL Java_com_media_tool_GLMediaPlayer_setParameter(JNIEnv *env, jobject thiz, jstring key, jstring value) {
    char *k = dup_jstr(env, key), *v = dup_jstr(env, value);
    pthread_mutex_lock(&g_plock);
    player *p = find_player(env, thiz, 1);
    if (p && k) {
        if (strcmp(k, "media-decrypt-key") == 0) { free(p->decrypt_key); p->decrypt_key = v; v = NULL; }
        else if (strcmp(k, "media-panorama-video") == 0) { free(p->panorama); p->panorama = v; v = NULL; }
    }
    pthread_mutex_unlock(&g_plock);
    free(k);
    free(v);
}

JNIEXPORT void JNICALL Java_com_media_tool_GLMediaPlayer_mute(JNIEnv *env, jobject thiz, jboolean state) {
    pthread_mutex_lock(&g_plock);
    player *p = find_player(env, thiz, 1);
    if (p) p->muted = state;
    pthread_mutex_unlock(&g_plock);
}

JNIEXPORT void JNICALL Java_com_media_tool_GLMediaPlayer_pause(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_plock);
    player *p = find_player(env, thiz, 0);
    if (p && p->running) p->paused = 1;
    pthread_mutex_unlock(&g_plock);
}

JNIEXPORT void JNICALL Java_com_media_tool_GLMediaPlayer_seekTo(JNIEnv *env, jobject thiz, jint ms) {
    pthread_mutex_lock(&g_plock);
    player *p = find_player(env, thiz, 0);
    if (!p) { pthread_mutex_unlock(&g_plock); return; }
    if (!p->live) p->pos_ms = ms < 0 ? 0 : (ms > p->dur_ms ? p->dur_ms : ms);
    jobject obj = p->obj;
    jmethodID m = p->onEvent;
    pthread_mutex_unlock(&g_plock);
    (*env)->CallVoidMethod(env, obj, m, 4, ms, 0, (jbyteArray)NULL);
    clear_exc(env);
}

JNIEXPORT void JNICALL Java_com_media_tool_GLMediaPlayer_start(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_plock);
    player *p = find_player(env, thiz, 0);
    if (!p || !p->url) { pthread_mutex_unlock(&g_plock); return; }
    if (p->running) { p->paused = 0; pthread_mutex_unlock(&g_plock); return; }
    if (!p->live && p->pos_ms >= p->dur_ms) p->pos_ms = 0;
    p->running = 1;
    p->paused = 0;
    p->gen++;
    play_arg *a = malloc(sizeof *a);
    a->p = p;
    a->gen = p->gen;
    a->obj = (*env)->NewGlobalRef(env, p->obj);
    a->m = p->onEvent;
    pthread_mutex_unlock(&g_plock);
    start_detached(play_thread, a);
}

JNIEXPORT jboolean JNICALL Java_com_media_tool_GLMediaPlayer_stop(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_plock);
    player *p = find_player(env, thiz, 0);
    if (p) { p->running = 0; p->paused = 0; p->gen++; }
    pthread_mutex_unlock(&g_plock);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_media_tool_GLMediaPlayer_getCurrentPosition(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_plock);
    player *p = find_player(env, thiz, 0);
    int r = p ? (int)p->pos_ms : 0;
    pthread_mutex_unlock(&g_plock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_media_tool_GLMediaPlayer_getDuration(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_plock);
    player *p = find_player(env, thiz, 0);
    int r = p ? (int)p->dur_ms : 0;
    pthread_mutex_unlock(&g_plock);
    return r;
}

JNIEXPORT jint JNICALL Java_com_media_tool_GLMediaPlayer_sendData(JNIEnv *env, jobject thiz, jstring type, jbyteArray data) {
    (void)thiz;
    char *url = dup_jstr(env, type), *dir = prop(env, "cloudstorage.dir");
    if (url && dir) {
        char *end = strstr(url, "//");
        if (end) *end = 0;
        char path[4096];
        snprintf(path, sizeof path, "%s/%s", dir, url);
        mkdirs_for(path);
        struct stat st;
        FILE *out = (stat(path, &st) != 0 || st.st_size < (1 << 20)) ? fopen(path, "ab") : NULL;
        if (out) {
            jsize n = data ? (*env)->GetArrayLength(env, data) : 0;
            jbyte *b = data ? (*env)->GetByteArrayElements(env, data, NULL) : NULL;
            if (b) { fwrite(b, 1, (size_t)n, out); (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT); }
            fclose(out);
        }
    }
    free(url);
    free(dir);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_media_tool_GLMediaPlayer_writeBuffer(JNIEnv *env, jobject thiz, jbyteArray data) {
    (void)thiz;
    return data ? (*env)->GetArrayLength(env, data) : 0;
}

JNIEXPORT jint JNICALL Java_com_media_tool_GLMediaPlayer_snapshot(JNIEnv *env, jobject thiz, jstring path) {
    (void)thiz;
    char *f = dup_jstr(env, path);
    if (!f) return -1;
    mkdirs_for(f);
    FILE *out = fopen(f, "wb");
    int r = -1;
    if (out) {
        r = fwrite(k_jpeg, 1, sizeof k_jpeg, out) == sizeof k_jpeg ? 0 : -1;
        if (fclose(out) != 0) r = -1;
    }
    free(f);
    return r;
}

static const unsigned char k_mp4_head[] = {
    0, 0, 0, 0x18, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
    0, 0, 0, 0x08, 'f', 'r', 'e', 'e'
};

JNIEXPORT jint JNICALL Java_com_media_tool_GLMediaPlayer_startRecord(JNIEnv *env, jobject thiz, jstring url, jint type) {
    (void)type;
    char *f = dup_jstr(env, url);
    if (!f) return -1;
    mkdirs_for(f);
    FILE *out = fopen(f, "wb");
    if (!out) { free(f); return -1; }
    pthread_mutex_lock(&g_plock);
    player *p = find_player(env, thiz, 1);
    if (!p) { pthread_mutex_unlock(&g_plock); fclose(out); free(f); return -1; }
    if (p->rec) fclose(p->rec);
    free(p->rec_path);
    p->rec = out;
    p->rec_path = f;
    pthread_mutex_unlock(&g_plock);
    return 0;
}

typedef struct { jobject obj; jmethodID m; } done_arg;

static void *record_done_thread(void *arg) {
    done_arg *d = arg;
    post_event(d->obj, d->m, 200, 2, 0);
    int attached;
    JNIEnv *env = attach(&attached);
    if (env) { (*env)->DeleteGlobalRef(env, d->obj); detach(attached); }
    free(d);
    return NULL;
}

JNIEXPORT void JNICALL Java_com_media_tool_GLMediaPlayer_stopRecord(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_plock);
    player *p = find_player(env, thiz, 0);
    if (!p || !p->rec) { pthread_mutex_unlock(&g_plock); return; }
    FILE *out = p->rec;
    p->rec = NULL;
    int copied = -1;
    if (p->url && strncmp(p->url, "file://", 7) == 0) copied = copy_into(out, p->url + 7);
    else if (p->url && p->cloud_dir && strstr(p->url, "file=")) {
        char src[4096];
        const char *f = strstr(p->url, "file=") + 5;
        const char *end = strstr(f, "//");
        size_t n = end ? (size_t)(end - f) : strlen(f);
        while (n > 0 && *f == '/') { f++; n--; }
        snprintf(src, sizeof src, "%s/%.*s", p->cloud_dir, (int)n, f);
        copied = copy_into(out, src);
    }
    if (copied != 0) fwrite(k_mp4_head, 1, sizeof k_mp4_head, out);
    fclose(out);
    done_arg *d = malloc(sizeof *d);
    d->obj = (*env)->NewGlobalRef(env, p->obj);
    d->m = p->onEvent;
    pthread_mutex_unlock(&g_plock);
    start_detached(record_done_thread, d);
}

JNIEXPORT void JNICALL Java_com_media_tool_GLMediaPlayer_onSurfaceChangedNative(JNIEnv *env, jobject thiz, jint w, jint h) {
    pthread_mutex_lock(&g_plock);
    player *p = find_player(env, thiz, 1);
    if (p) { p->surf_w = w; p->surf_h = h; }
    pthread_mutex_unlock(&g_plock);
}

JNIEXPORT void JNICALL Java_com_media_tool_GLMediaPlayer_onSurfaceCreatedNative(JNIEnv *env, jobject thiz) {
    (void)env; (void)thiz;
}

JNIEXPORT void JNICALL Java_com_media_tool_GLMediaPlayer_onSurfaceDestroyedNative(JNIEnv *env, jobject thiz) {
    pthread_mutex_lock(&g_plock);
    player *p = find_player(env, thiz, 0);
    if (p) { p->surf_w = 0; p->surf_h = 0; }
    pthread_mutex_unlock(&g_plock);
}

JNIEXPORT jint JNICALL Java_com_media_tool_GLMediaPlayer_onDrawFrameNative(JNIEnv *env, jobject thiz, jint tex, jint mode, jint linkage) {
    (void)env; (void)thiz; (void)tex; (void)mode; (void)linkage;
    return 0;   /* nothing drawn */
}

/* ---------------- MediaExtractor ---------------- */

typedef struct {
    char *path;
    void *buf;
    jlong buflen;
    jobject bufref;
} extractor;

static extractor *get_extractor(JNIEnv *env, jobject thiz, int create) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID f = (*env)->GetFieldID(env, cls, "mNativeContext", "J");
    extractor *e = (extractor *)(intptr_t)(*env)->GetLongField(env, thiz, f);
    if (!e && create) {
        e = calloc(1, sizeof *e);
        (*env)->SetLongField(env, thiz, f, (jlong)(intptr_t)e);
    }
    (*env)->DeleteLocalRef(env, cls);
    return e;
}

JNIEXPORT jint JNICALL Java_com_media_tool_MediaExtractor_nativeSetOutputBuffer(JNIEnv *env, jobject thiz, jobject buffer, jint length) {
    extractor *e = get_extractor(env, thiz, 1);
    if (e->bufref) (*env)->DeleteGlobalRef(env, e->bufref);
    e->bufref = buffer ? (*env)->NewGlobalRef(env, buffer) : NULL;
    e->buf = buffer ? (*env)->GetDirectBufferAddress(env, buffer) : NULL;
    e->buflen = length;
    return e->buf ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_media_tool_MediaExtractor_setDataSource(JNIEnv *env, jobject thiz, jstring path) {
    extractor *e = get_extractor(env, thiz, 1);
    free(e->path);
    e->path = dup_jstr(env, path);
    struct stat st;
    return (e->path && stat(e->path, &st) == 0) ? 0 : -1;
}

typedef struct { jobject obj; jmethodID m; } ext_arg;

static void *extract_thread(void *arg) {
    ext_arg *a = arg;
    int attached;
    JNIEnv *env = attach(&attached);
    if (env) {
        (*env)->CallVoidMethod(env, a->obj, a->m, 100003, 0, 0);   /* end of stream */
        clear_exc(env);
        (*env)->DeleteGlobalRef(env, a->obj);
        detach(attached);
    }
    free(a);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_media_tool_MediaExtractor_start(JNIEnv *env, jobject thiz) {
    extractor *e = get_extractor(env, thiz, 1);
    if (!e->path) return -1;
    ext_arg *a = malloc(sizeof *a);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    a->m = (*env)->GetMethodID(env, cls, "onExtractorMsg", "(III)V");
    a->obj = (*env)->NewGlobalRef(env, thiz);
    (*env)->DeleteLocalRef(env, cls);
    start_detached(extract_thread, a);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_media_tool_MediaExtractor_getDuration(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return 0; }
JNIEXPORT jint JNICALL Java_com_media_tool_MediaExtractor_stop(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return 0; }
JNIEXPORT jint JNICALL Java_com_media_tool_MediaExtractor_writeBuffer(JNIEnv *env, jobject thiz, jbyteArray b) {
    (void)thiz;
    return b ? (*env)->GetArrayLength(env, b) : 0;
}
JNIEXPORT jint JNICALL Java_com_media_tool_MediaExtractor_seek(JNIEnv *env, jobject thiz, jint ms) { (void)env; (void)thiz; (void)ms; return 0; }
JNIEXPORT jint JNICALL Java_com_media_tool_MediaExtractor_flush(JNIEnv *env, jobject thiz) { (void)env; (void)thiz; return 0; }

/* ---------------- MediaProcess ---------------- */

typedef struct {
    int task;
    char *in, *out;
    int thumbs, thumb_start;
    int running;
} process;

static jfieldID proc_field(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID f = (*env)->GetFieldID(env, cls, "mMediaProcess", "J");
    (*env)->DeleteLocalRef(env, cls);
    return f;
}

static process *get_process(JNIEnv *env, jobject thiz) {
    return (process *)(intptr_t)(*env)->GetLongField(env, thiz, proc_field(env, thiz));
}

JNIEXPORT void JNICALL Java_com_media_tool_MediaProcess_create(JNIEnv *env, jobject thiz, jint task) {
    process *p = calloc(1, sizeof *p);
    p->task = task;
    (*env)->SetLongField(env, thiz, proc_field(env, thiz), (jlong)(intptr_t)p);
}

JNIEXPORT void JNICALL Java_com_media_tool_MediaProcess_destroy(JNIEnv *env, jobject thiz) {
    process *p = get_process(env, thiz);
    if (!p) return;
    (*env)->SetLongField(env, thiz, proc_field(env, thiz), 0);
    if (p->running) return;          /* the worker frees nothing; leave it */
    free(p->in); free(p->out); free(p);
}

JNIEXPORT jint JNICALL Java_com_media_tool_MediaProcess_writeInput(JNIEnv *env, jobject thiz, jbyteArray b, jint what, jint arg2) {
    (void)thiz; (void)what; (void)arg2;
    return b ? (*env)->GetArrayLength(env, b) : 0;
}

JNIEXPORT jint JNICALL Java_com_media_tool_MediaProcess_setOutAudio(JNIEnv *env, jobject thiz, jboolean on, jstring codec, jint rate, jint ch) {
    (void)env; (void)thiz; (void)on; (void)codec; (void)rate; (void)ch;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_media_tool_MediaProcess_setInputFile(JNIEnv *env, jobject thiz, jstring f) {
    process *p = get_process(env, thiz);
    if (!p) return -1;
    free(p->in);
    p->in = dup_jstr(env, f);
    struct stat st;
    return (p->in && stat(p->in, &st) == 0) ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_media_tool_MediaProcess_setOutClip(JNIEnv *env, jobject thiz, jint s, jint e) {
    (void)env; (void)thiz; (void)s; (void)e;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_media_tool_MediaProcess_setOutFile(JNIEnv *env, jobject thiz, jstring f) {
    process *p = get_process(env, thiz);
    if (!p) return -1;
    free(p->out);
    p->out = dup_jstr(env, f);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_media_tool_MediaProcess_setOutResolution(JNIEnv *env, jobject thiz, jint w, jint h) {
    (void)env; (void)thiz; (void)w; (void)h;
    return 0;
}

JNIEXPORT jint JNICALL Java_com_media_tool_MediaProcess_setThumbnailInfo(JNIEnv *env, jobject thiz, jint count, jint start) {
    process *p = get_process(env, thiz);
    if (!p) return -1;
    p->thumbs = count;
    p->thumb_start = start;
    return 0;
}

typedef struct { process *p; jobject obj; jmethodID m; } proc_arg;

#define THUMB_W 160
#define THUMB_H 90

static void *process_thread(void *arg) {
    proc_arg *a = arg;
    process *p = a->p;
    int attached;
    JNIEnv *env = attach(&attached);
    if (!env) return NULL;
    for (int i = 0; i < p->thumbs; i++) {
        jintArray px = (*env)->NewIntArray(env, THUMB_W * THUMB_H);
        jint *d = (*env)->GetIntArrayElements(env, px, NULL);
        for (int k = 0; k < THUMB_W * THUMB_H; k++) d[k] = (jint)0xFF404850;
        (*env)->ReleaseIntArrayElements(env, px, d, 0);
        (*env)->CallVoidMethod(env, a->obj, a->m, 2, i, (THUMB_H << 16) | THUMB_W, px);
        clear_exc(env);
        (*env)->DeleteLocalRef(env, px);
    }
    if (p->in && p->out) {
        FILE *in = fopen(p->in, "rb");
        mkdirs_for(p->out);
        FILE *out = fopen(p->out, "wb");
        if (in && out) {
            fseek(in, 0, SEEK_END);
            long total = ftell(in), done = 0;
            fseek(in, 0, SEEK_SET);
            char buf[65536];
            size_t n;
            int last = -1;
            while ((n = fread(buf, 1, sizeof buf, in)) > 0) {
                fwrite(buf, 1, n, out);
                done += (long)n;
                int pct = total > 0 ? (int)(done * 100 / total) : 100;
                if (pct != last) {
                    (*env)->CallVoidMethod(env, a->obj, a->m, 1, pct, 0, (jobject)NULL);
                    clear_exc(env);
                    last = pct;
                }
            }
            if (last != 100) { (*env)->CallVoidMethod(env, a->obj, a->m, 1, 100, 0, (jobject)NULL); clear_exc(env); }
        }
        if (in) fclose(in);
        if (out) fclose(out);
    }
    p->running = 0;
    (*env)->DeleteGlobalRef(env, a->obj);
    detach(attached);
    free(a);
    return NULL;
}

JNIEXPORT jint JNICALL Java_com_media_tool_MediaProcess_start(JNIEnv *env, jobject thiz) {
    process *p = get_process(env, thiz);
    if (!p || p->running) return -1;
    p->running = 1;
    proc_arg *a = malloc(sizeof *a);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    a->m = (*env)->GetMethodID(env, cls, "nativeCallback", "(IIILjava/lang/Object;)V");
    (*env)->DeleteLocalRef(env, cls);
    a->obj = (*env)->NewGlobalRef(env, thiz);
    a->p = p;
    start_detached(process_thread, a);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_media_tool_MediaProcess_stop(JNIEnv *env, jobject thiz) {
    (void)env; (void)thiz;
    return 0;
}
