/*
 * Stand-in for the maker's native muxer library (libvpaimedia, JNI side of
 * com.media.tool.MediaMuxer), which is not available. It does not build a container: the
 * encoded packets are appended as they come to the output file. Callbacks go to
 * MediaMuxer.nativeCallback on the calling thread: 1 started, 2 stopped (value1 = packets,
 * value2 = bytes, message = output path), -1 error (output cannot be opened).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <sys/stat.h>

typedef struct {
    jobject obj;          /* global ref to the MediaMuxer */
    jmethodID cb;
    int format;
    char *out;
    FILE *f;
    int packets;
    long bytes;
    int vw, vh, fps, bitrate, rate, channels;
} muxer;

static void callback(JNIEnv *env, muxer *m, int type, int v1, int v2, const char *msg) {
    if (!m->cb) return;
    jstring s = msg ? (*env)->NewStringUTF(env, msg) : NULL;
    (*env)->CallVoidMethod(env, m->obj, m->cb, type, v1, v2, s);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
    if (s) (*env)->DeleteLocalRef(env, s);
}

JNIEXPORT jlong JNICALL Java_com_media_tool_MediaMuxer_MuxerInit(JNIEnv *env, jobject thiz, jint format) {
    muxer *m = calloc(1, sizeof *m);
    m->format = format;
    m->obj = (*env)->NewGlobalRef(env, thiz);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    m->cb = (*env)->GetMethodID(env, cls, "nativeCallback", "(IIILjava/lang/Object;)V");
    jfieldID f = (*env)->GetFieldID(env, cls, "mNativeCookie", "J");
    if (f) (*env)->SetLongField(env, thiz, f, (jlong)(intptr_t)m);
    else (*env)->ExceptionClear(env);
    (*env)->DeleteLocalRef(env, cls);
    return (jlong)(intptr_t)m;
}

JNIEXPORT void JNICALL Java_com_media_tool_MediaMuxer_MuxerSetOutput(JNIEnv *env, jobject thiz, jlong h, jstring out) {
    (void)thiz;
    muxer *m = (muxer *)(intptr_t)h;
    if (!m || !out) return;
    const char *s = (*env)->GetStringUTFChars(env, out, NULL);
    free(m->out);
    m->out = strdup(s);
    (*env)->ReleaseStringUTFChars(env, out, s);
}

JNIEXPORT void JNICALL Java_com_media_tool_MediaMuxer_MuxerConfigVideo(JNIEnv *env, jobject thiz, jlong h, jint idx, jint w, jint hh, jint fps, jint br) {
    (void)env; (void)thiz; (void)idx;
    muxer *m = (muxer *)(intptr_t)h;
    if (m) { m->vw = w; m->vh = hh; m->fps = fps; m->bitrate = br; }
}

JNIEXPORT void JNICALL Java_com_media_tool_MediaMuxer_MuxerConfigAudio(JNIEnv *env, jobject thiz, jlong h, jint idx, jint rate, jint ch) {
    (void)env; (void)thiz; (void)idx;
    muxer *m = (muxer *)(intptr_t)h;
    if (m) { m->rate = rate; m->channels = ch; }
}

JNIEXPORT jint JNICALL Java_com_media_tool_MediaMuxer_MuxerStart(JNIEnv *env, jobject thiz, jlong h) {
    (void)thiz;
    muxer *m = (muxer *)(intptr_t)h;
    if (!m) return -1;
    if (m->f) return 0;
    if (m->out) {
        char *p = strdup(m->out);
        for (char *s = p + 1; *s; s++) if (*s == '/') { *s = 0; mkdir(p, 0755); *s = '/'; }
        free(p);
        m->f = fopen(m->out, "wb");
    }
    if (!m->f) { callback(env, m, -1, 0, 0, m->out); return -1; }
    m->packets = 0;
    m->bytes = 0;
    callback(env, m, 1, 0, 0, m->out);
    return 0;
}

JNIEXPORT void JNICALL Java_com_media_tool_MediaMuxer_MuxerWriteEncodedData(JNIEnv *env, jobject thiz, jlong h, jint type, jlong pts, jbyteArray data, jint size, jint flags) {
    (void)thiz; (void)type; (void)pts; (void)flags;
    muxer *m = (muxer *)(intptr_t)h;
    if (!m || !m->f || !data || size <= 0) return;
    jsize n = (*env)->GetArrayLength(env, data);
    if (size > n) size = n;
    jbyte *b = (*env)->GetByteArrayElements(env, data, NULL);
    fwrite(b, 1, (size_t)size, m->f);
    (*env)->ReleaseByteArrayElements(env, data, b, JNI_ABORT);
    m->packets++;
    m->bytes += size;
}

JNIEXPORT void JNICALL Java_com_media_tool_MediaMuxer_MuxerStop(JNIEnv *env, jobject thiz, jlong h) {
    (void)thiz;
    muxer *m = (muxer *)(intptr_t)h;
    if (!m || !m->f) return;
    fclose(m->f);
    m->f = NULL;
    callback(env, m, 2, m->packets, (int)m->bytes, m->out);
}

JNIEXPORT void JNICALL Java_com_media_tool_MediaMuxer_MuxerRelease(JNIEnv *env, jobject thiz, jlong h) {
    muxer *m = (muxer *)(intptr_t)h;
    if (!m) return;
    if (m->f) fclose(m->f);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jfieldID f = (*env)->GetFieldID(env, cls, "mNativeCookie", "J");
    if (f) (*env)->SetLongField(env, thiz, f, 0);
    else (*env)->ExceptionClear(env);
    (*env)->DeleteGlobalRef(env, m->obj);
    free(m->out);
    free(m);
}
