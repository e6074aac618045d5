/*
 * Stand-in for the maker's native cloud-storage library (libcloudstoragejni, JNI side of
 * com.privaria.cloud.CloudStorage), which is not available.
 *  - nativeGetFile(url, aesKey, name, cb): fetches the object on a native thread and calls
 *    cb.onFile(ret, name) there (ret 0 = written to name, -1 = failed). Sources, in order:
 *    "http://<127.x.x.x|localhost>[:port]/path" is fetched with HTTP/1.0 GET over loopback (any
 *    other host is refused); "file:///abs/path" is copied; anything else is looked up as a
 *    relative object path (the part after "scheme://host/" when there is one) under the folder in
 *    system property cloudstorage.dir. Objects are stored unencrypted, so aesKey is not used.
 *  - nativePutFile: copies the local file name to the same folder location (or file:// path).
 *  - nativeGetStrMD5: lower-case hex MD5 of the string's UTF-8 bytes.
 *  - nativeGetDeviceIDHashValue: first 16 hex digits of the MD5 of the device id (stable).
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <stdint.h>
#include <unistd.h>
#include <errno.h>
#include <sys/stat.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <arpa/inet.h>

/* ---------------- MD5 (RFC 1321) ---------------- */

typedef struct { uint32_t a, b, c, d; uint64_t len; unsigned char buf[64]; size_t n; } md5_ctx;

#define K(i) ((uint32_t)(__builtin_fabs(__builtin_sin((double)(i))) * 4294967296.0))
static const uint32_t md5_k[64] = {
    K(1), K(2), K(3), K(4), K(5), K(6), K(7), K(8), K(9), K(10), K(11), K(12), K(13), K(14), K(15), K(16),
    K(17), K(18), K(19), K(20), K(21), K(22), K(23), K(24), K(25), K(26), K(27), K(28), K(29), K(30), K(31), K(32),
    K(33), K(34), K(35), K(36), K(37), K(38), K(39), K(40), K(41), K(42), K(43), K(44), K(45), K(46), K(47), K(48),
    K(49), K(50), K(51), K(52), K(53), K(54), K(55), K(56), K(57), K(58), K(59), K(60), K(61), K(62), K(63), K(64)
};
static const int md5_r[4][4] = { {7, 12, 17, 22}, {5, 9, 14, 20}, {4, 11, 16, 23}, {6, 10, 15, 21} };

static uint32_t rotl(uint32_t x, int c) { return (x << c) | (x >> (32 - c)); }

static void md5_block(md5_ctx *m, const unsigned char *p) {
    uint32_t w[16];
    for (int i = 0; i < 16; i++)
        w[i] = (uint32_t)p[i * 4] | ((uint32_t)p[i * 4 + 1] << 8) | ((uint32_t)p[i * 4 + 2] << 16) | ((uint32_t)p[i * 4 + 3] << 24);
    uint32_t a = m->a, b = m->b, c = m->c, d = m->d;
    for (int i = 0; i < 64; i++) {
        uint32_t f;
        int g, round = i / 16;
        if (round == 0) { f = (b & c) | (~b & d); g = i; }
        else if (round == 1) { f = (d & b) | (~d & c); g = (5 * i + 1) % 16; }
        else if (round == 2) { f = b ^ c ^ d; g = (3 * i + 5) % 16; }
        else { f = c ^ (b | ~d); g = (7 * i) % 16; }
        uint32_t t = d;
        d = c;
        c = b;
        b = b + rotl(a + f + md5_k[i] + w[g], md5_r[round][i % 4]);
        a = t;
    }
    m->a += a; m->b += b; m->c += c; m->d += d;
}

static void md5_init(md5_ctx *m) {
    m->a = 0x67452301; m->b = 0xefcdab89; m->c = 0x98badcfe; m->d = 0x10325476; m->len = 0; m->n = 0;
}

static void md5_update(md5_ctx *m, const unsigned char *p, size_t n) {
    m->len += n;
    while (n > 0) {
        size_t k = 64 - m->n < n ? 64 - m->n : n;
        memcpy(m->buf + m->n, p, k);
        m->n += k; p += k; n -= k;
        if (m->n == 64) { md5_block(m, m->buf); m->n = 0; }
    }
}

static void md5_hex(md5_ctx *m, char out[33]) {
    uint64_t bits = m->len * 8;
    unsigned char pad = 0x80, zero = 0, l[8];
    md5_update(m, &pad, 1);
    while (m->n != 56) md5_update(m, &zero, 1);
    for (int i = 0; i < 8; i++) l[i] = (unsigned char)(bits >> (8 * i));
    md5_update(m, l, 8);
    uint32_t v[4] = { m->a, m->b, m->c, m->d };
    for (int i = 0; i < 16; i++) sprintf(out + i * 2, "%02x", (v[i / 4] >> (8 * (i % 4))) & 0xff);
    out[32] = 0;
}

static char *jstr_utf8(JNIEnv *env, jstring s) {
    /* standard UTF-8 (JNI's modified UTF-8 differs for U+0000 and supplementary characters) */
    jclass sc = (*env)->FindClass(env, "java/lang/String");
    jmethodID gb = (*env)->GetMethodID(env, sc, "getBytes", "(Ljava/lang/String;)[B");
    jstring cs = (*env)->NewStringUTF(env, "UTF-8");
    jbyteArray arr = (jbyteArray)(*env)->CallObjectMethod(env, s, gb, cs);
    if ((*env)->ExceptionCheck(env) || !arr) { (*env)->ExceptionClear(env); return strdup(""); }
    jsize n = (*env)->GetArrayLength(env, arr);
    char *out = malloc((size_t)n + 1);
    (*env)->GetByteArrayRegion(env, arr, 0, n, (jbyte *)out);
    out[n] = 0;
    return out;
}

static void md5_of(JNIEnv *env, jstring s, char hex[33]) {
    char *u = jstr_utf8(env, s);
    md5_ctx m;
    md5_init(&m);
    md5_update(&m, (const unsigned char *)u, strlen(u));
    md5_hex(&m, hex);
    free(u);
}

JNIEXPORT jstring JNICALL Java_com_privaria_cloud_CloudStorage_nativeGetStrMD5(JNIEnv *env, jclass cls, jstring value) {
    (void)cls;
    if (!value) return NULL;
    char hex[33];
    md5_of(env, value, hex);
    return (*env)->NewStringUTF(env, hex);
}

JNIEXPORT jstring JNICALL Java_com_privaria_cloud_CloudStorage_nativeGetDeviceIDHashValue(JNIEnv *env, jclass cls, jstring id) {
    (void)cls;
    if (!id) return NULL;
    char hex[33];
    md5_of(env, id, hex);
    hex[16] = 0;
    return (*env)->NewStringUTF(env, hex);
}

/* ---------------- file transfer ---------------- */

typedef struct {
    JavaVM *vm;
    jobject cb;          /* global ref or NULL */
    jobject name_ref;    /* global ref to the name string */
    char *url, *name, *dir;
    int put;
} job;

static void mkdirs_for(const char *path) {
    char *p = strdup(path);
    for (char *s = p + 1; *s; s++) {
        if (*s == '/') { *s = 0; mkdir(p, 0755); *s = '/'; }
    }
    free(p);
}

static int copy_file(const char *from, const char *to) {
    FILE *in = fopen(from, "rb");
    if (!in) return -1;
    mkdirs_for(to);
    char tmp[4096];
    snprintf(tmp, sizeof tmp, "%s.part", to);
    FILE *out = fopen(tmp, "wb");
    if (!out) { fclose(in); return -1; }
    char buf[8192];
    size_t n;
    int r = 0;
    while ((n = fread(buf, 1, sizeof buf, in)) > 0)
        if (fwrite(buf, 1, n, out) != n) { r = -1; break; }
    fclose(in);
    if (fclose(out) != 0) r = -1;
    if (r == 0 && rename(tmp, to) != 0) r = -1;
    if (r != 0) unlink(tmp);
    return r;
}

/* object path of a non-http url: "scheme://host/a/b" -> "a/b"; plain "a/b" stays */
static const char *object_path(const char *url) {
    const char *s = strstr(url, "://");
    if (!s) return url[0] == '/' ? url + 1 : url;
    const char *p = strchr(s + 3, '/');
    return p ? p + 1 : s + 3;
}

static int http_get(const char *url, const char *to) {
    const char *h = url + 7;
    char host[64] = {0};
    int port = 80;
    const char *path = strchr(h, '/');
    size_t hl = path ? (size_t)(path - h) : strlen(h);
    if (hl >= sizeof host) return -1;
    memcpy(host, h, hl);
    char *colon = strchr(host, ':');
    if (colon) { *colon = 0; port = atoi(colon + 1); }
    if (strcmp(host, "localhost") == 0) strcpy(host, "127.0.0.1");
    struct sockaddr_in sa;
    memset(&sa, 0, sizeof sa);
    sa.sin_family = AF_INET;
    sa.sin_port = htons((unsigned short)port);
    if (inet_pton(AF_INET, host, &sa.sin_addr) != 1) return -1;
    if ((ntohl(sa.sin_addr.s_addr) >> 24) != 127) return -1;     /* loopback only */
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return -1;
    struct timeval tv = { 10, 0 };
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    if (connect(fd, (struct sockaddr *)&sa, sizeof sa) < 0) { close(fd); return -1; }
    char req[4096];
    int n = snprintf(req, sizeof req, "GET %s HTTP/1.0\r\nHost: %s:%d\r\nConnection: close\r\n\r\n",
                     path ? path : "/", host, port);
    if (send(fd, req, (size_t)n, MSG_NOSIGNAL) != n) { close(fd); return -1; }
    size_t cap = 65536, used = 0;
    char *buf = malloc(cap);
    ssize_t got;
    while ((got = recv(fd, buf + used, cap - used, 0)) > 0) {
        used += (size_t)got;
        if (used == cap) { cap *= 2; buf = realloc(buf, cap); }
    }
    close(fd);
    int r = -1;
    char *body = NULL;
    for (size_t i = 0; i + 3 < used; i++)
        if (memcmp(buf + i, "\r\n\r\n", 4) == 0) { body = buf + i + 4; break; }
    if (body && used > 12 && memcmp(buf + 9, "200", 3) == 0) {
        mkdirs_for(to);
        FILE *out = fopen(to, "wb");
        if (out) {
            size_t bl = used - (size_t)(body - buf);
            r = (fwrite(body, 1, bl, out) == bl) ? 0 : -1;
            if (fclose(out) != 0) r = -1;
        }
    }
    free(buf);
    return r;
}

static int do_transfer(job *j) {
    if (!j->put) {
        if (strncmp(j->url, "http://", 7) == 0) return http_get(j->url, j->name);
        if (strncmp(j->url, "file://", 7) == 0) return copy_file(j->url + 7, j->name);
        if (!j->dir) return -1;
        char from[4096];
        snprintf(from, sizeof from, "%s/%s", j->dir, object_path(j->url));
        return copy_file(from, j->name);
    }
    if (strncmp(j->url, "file://", 7) == 0) return copy_file(j->name, j->url + 7);
    if (!j->dir || strncmp(j->url, "http", 4) == 0) return -1;
    char to[4096];
    snprintf(to, sizeof to, "%s/%s", j->dir, object_path(j->url));
    return copy_file(j->name, to);
}

static void *job_thread(void *p) {
    job *j = p;
    int ret = do_transfer(j);
    JNIEnv *env;
    if ((*j->vm)->AttachCurrentThread(j->vm, (void **)&env, NULL) == JNI_OK) {
        if (j->cb) {
            jclass cls = (*env)->GetObjectClass(env, j->cb);
            jmethodID m = (*env)->GetMethodID(env, cls, "onFile", "(ILjava/lang/String;)V");
            if (m) (*env)->CallVoidMethod(env, j->cb, m, ret, j->name_ref);
            if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
            (*env)->DeleteGlobalRef(env, j->cb);
        }
        (*env)->DeleteGlobalRef(env, j->name_ref);
        (*j->vm)->DetachCurrentThread(j->vm);
    }
    free(j->url); free(j->name); free(j->dir); free(j);
    return NULL;
}

static char *prop(JNIEnv *env, const char *key) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring v = (jstring)(*env)->CallStaticObjectMethod(env, sys, gp, (*env)->NewStringUTF(env, key));
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return NULL; }
    if (!v) return NULL;
    return jstr_utf8(env, v);
}

static jint start_job(JNIEnv *env, jstring url, jstring name, jobject cb, int put) {
    if (!url || !name) return -1;
    job *j = calloc(1, sizeof *j);
    (*env)->GetJavaVM(env, &j->vm);
    j->cb = cb ? (*env)->NewGlobalRef(env, cb) : NULL;
    j->name_ref = (*env)->NewGlobalRef(env, name);
    j->url = jstr_utf8(env, url);
    j->name = jstr_utf8(env, name);
    j->dir = prop(env, "cloudstorage.dir");
    j->put = put;
    pthread_t t;
    pthread_attr_t at;
    pthread_attr_init(&at);
    pthread_attr_setdetachstate(&at, PTHREAD_CREATE_DETACHED);
    int r = pthread_create(&t, &at, job_thread, j);
    pthread_attr_destroy(&at);
    return r == 0 ? 0 : -1;
}

JNIEXPORT jint JNICALL Java_com_privaria_cloud_CloudStorage_nativeGetFile(JNIEnv *env, jclass cls, jstring url, jstring aesKey, jstring name, jobject cb) {
    (void)cls; (void)aesKey;
    return start_job(env, url, name, cb, 0);
}

JNIEXPORT jint JNICALL Java_com_privaria_cloud_CloudStorage_nativePutFile(JNIEnv *env, jclass cls, jstring url, jstring aesKey, jstring name, jobject cb) {
    (void)cls; (void)aesKey;
    return start_job(env, url, name, cb, 1);
}
