/*
 * Stand-in for the maker's native STCP client library (libwmtnetjni, JNI side of
 * com.privaria.cloud.STCPClient), which is not available. It links the app to a stand-in camera
 * cloud over plain TCP on loopback:
 *  - framing: one UTF-8 text message per line ('\n'), both ways; the app's "key:cookie{json}" text
 *    goes out as is, every line that comes back is handed to onPackageArrived(json, length);
 *  - start() runs a connector thread that tries the added server addresses in order, but only
 *    addresses in 127.0.0.0/8 (all others are skipped, never contacted); it reports
 *    onConnEvent(1,0) connecting, (2,0) connected, (6,0) keep-alive tick every
 *    -Dstcp.keepalive.ms (default 20000), (5,0) on connection loss or when no address answers, and
 *    (0,0) after stop(); after a loss it retries every 3 s until stop();
 *  - isApMode() is true while connected through the first address added (STCPServerConn adds the
 *    camera AP address first);
 *  - getHostIP(name) does no DNS lookup: it returns numeric IPv4 addresses as they are,
 *    "localhost" as 127.0.0.1 and otherwise the system property stcp.host.<name> (null if unset).
 * Native threads attach to the JVM only while they call back.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <errno.h>
#include <fcntl.h>
#include <poll.h>
#include <time.h>
#include <sys/socket.h>
#include <netinet/in.h>
#include <netinet/tcp.h>
#include <arpa/inet.h>

#define MAX_ADDR 16

typedef struct {
    char ip[64];
    int port;
} srv_addr;

typedef struct {
    JavaVM *vm;
    jobject obj;                 /* global ref to the STCPClient */
    jmethodID onConnEvent;
    jmethodID onPackageArrived;
    pthread_mutex_t lock;
    srv_addr addrs[MAX_ADDR];
    int naddr;
    int fd;                      /* -1 when not connected */
    int conn_index;              /* index of the address in use */
    int running;
    int gen;                     /* bumped by start/stop so an old thread quits */
    int debug;
    int keepalive_ms;
    char key[40];
    char local[64];
} stcp;

static jfieldID g_connField;

static void logd(stcp *c, const char *fmt, const char *a, int b) {
    if (c && c->debug) {
        fprintf(stderr, "[wmtnet stand-in] ");
        fprintf(stderr, fmt, a, b);
        fputc('\n', stderr);
    }
}

static stcp *get_conn(JNIEnv *env, jobject thiz) {
    if (!g_connField) {
        jclass cls = (*env)->GetObjectClass(env, thiz);
        g_connField = (*env)->GetFieldID(env, cls, "mConn", "J");
        (*env)->DeleteLocalRef(env, cls);
        if (!g_connField) return NULL;
    }
    return (stcp *)(intptr_t)(*env)->GetLongField(env, thiz, g_connField);
}

/* ---- UTF-8 <-> UTF-16 (JNI's own "modified UTF-8" differs for supplementary characters) ---- */

static char *jstring_to_utf8(JNIEnv *env, jstring s, int *outlen) {
    jsize n = (*env)->GetStringLength(env, s);
    const jchar *u = (*env)->GetStringChars(env, s, NULL);
    char *out = malloc((size_t)n * 3 + 2);
    int o = 0;
    for (jsize i = 0; i < n; i++) {
        unsigned int cp = u[i];
        if (cp >= 0xD800 && cp < 0xDC00 && i + 1 < n && u[i + 1] >= 0xDC00 && u[i + 1] < 0xE000) {
            cp = 0x10000 + ((cp - 0xD800) << 10) + (u[i + 1] - 0xDC00);
            i++;
        }
        if (cp < 0x80) out[o++] = (char)cp;
        else if (cp < 0x800) { out[o++] = (char)(0xC0 | (cp >> 6)); out[o++] = (char)(0x80 | (cp & 0x3F)); }
        else if (cp < 0x10000) {
            out[o++] = (char)(0xE0 | (cp >> 12)); out[o++] = (char)(0x80 | ((cp >> 6) & 0x3F));
            out[o++] = (char)(0x80 | (cp & 0x3F));
        } else {
            out[o++] = (char)(0xF0 | (cp >> 18)); out[o++] = (char)(0x80 | ((cp >> 12) & 0x3F));
            out[o++] = (char)(0x80 | ((cp >> 6) & 0x3F)); out[o++] = (char)(0x80 | (cp & 0x3F));
        }
    }
    (*env)->ReleaseStringChars(env, s, u);
    out[o] = 0;
    *outlen = o;
    return out;
}

static jstring utf8_to_jstring(JNIEnv *env, const char *p, int len) {
    jchar *u = malloc(sizeof(jchar) * ((size_t)len + 1));
    int n = 0;
    const unsigned char *s = (const unsigned char *)p;
    for (int i = 0; i < len;) {
        unsigned int c = s[i], cp;
        int extra;
        if (c < 0x80) { cp = c; extra = 0; }
        else if ((c & 0xE0) == 0xC0) { cp = c & 0x1F; extra = 1; }
        else if ((c & 0xF0) == 0xE0) { cp = c & 0x0F; extra = 2; }
        else if ((c & 0xF8) == 0xF0) { cp = c & 0x07; extra = 3; }
        else { u[n++] = 0xFFFD; i++; continue; }
        if (i + extra >= len) { u[n++] = 0xFFFD; break; }
        i++;
        for (int k = 0; k < extra; k++, i++) cp = (cp << 6) | (s[i] & 0x3F);
        if (cp >= 0x10000) {
            cp -= 0x10000;
            u[n++] = (jchar)(0xD800 + (cp >> 10));
            u[n++] = (jchar)(0xDC00 + (cp & 0x3FF));
        } else u[n++] = (jchar)cp;
    }
    jstring r = (*env)->NewString(env, u, n);
    free(u);
    return r;
}

/* ---- callbacks (attach for the call only) ---- */

static JNIEnv *attach(stcp *c, int *attached) {
    JNIEnv *env = NULL;
    *attached = 0;
    if ((*c->vm)->GetEnv(c->vm, (void **)&env, JNI_VERSION_1_6) == JNI_EDETACHED) {
        if ((*c->vm)->AttachCurrentThread(c->vm, (void **)&env, NULL) != JNI_OK) return NULL;
        *attached = 1;
    }
    return env;
}

static void detach(stcp *c, int attached) {
    if (attached) (*c->vm)->DetachCurrentThread(c->vm);
}

static void conn_event(stcp *c, int status, int error) {
    int attached;
    JNIEnv *env = attach(c, &attached);
    if (!env) return;
    (*env)->CallVoidMethod(env, c->obj, c->onConnEvent, status, error);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
    detach(c, attached);
}

static void package_arrived(stcp *c, const char *line, int len) {
    int attached;
    JNIEnv *env = attach(c, &attached);
    if (!env) return;
    jstring js = utf8_to_jstring(env, line, len);
    (*env)->CallVoidMethod(env, c->obj, c->onPackageArrived, js, (jint)(*env)->GetStringLength(env, js));
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionDescribe(env); (*env)->ExceptionClear(env); }
    (*env)->DeleteLocalRef(env, js);
    detach(c, attached);
}

/* ---- sockets ---- */

static int is_loopback(const char *ip) {
    struct in_addr a;
    if (inet_pton(AF_INET, ip, &a) != 1) return 0;
    return (ntohl(a.s_addr) >> 24) == 127;
}

static int connect_to(const char *ip, int port, int timeout_ms) {
    struct sockaddr_in sa;
    memset(&sa, 0, sizeof sa);
    sa.sin_family = AF_INET;
    sa.sin_port = htons((unsigned short)port);
    if (inet_pton(AF_INET, ip, &sa.sin_addr) != 1) return -1;
    if ((ntohl(sa.sin_addr.s_addr) >> 24) != 127) return -1;   /* loopback only */
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0) return -1;
    int fl = fcntl(fd, F_GETFL, 0);
    fcntl(fd, F_SETFL, fl | O_NONBLOCK);
    int r = connect(fd, (struct sockaddr *)&sa, sizeof sa);
    if (r < 0 && errno == EINPROGRESS) {
        struct pollfd p = { fd, POLLOUT, 0 };
        r = poll(&p, 1, timeout_ms);
        if (r == 1) {
            int err = 0;
            socklen_t l = sizeof err;
            getsockopt(fd, SOL_SOCKET, SO_ERROR, &err, &l);
            r = err ? -1 : 0;
        } else r = -1;
    }
    if (r < 0) { close(fd); return -1; }
    fcntl(fd, F_SETFL, fl);
    int one = 1;
    setsockopt(fd, IPPROTO_TCP, TCP_NODELAY, &one, sizeof one);
    return fd;
}

static long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

static int still_mine(stcp *c, int gen) {
    pthread_mutex_lock(&c->lock);
    int r = c->running && c->gen == gen;
    pthread_mutex_unlock(&c->lock);
    return r;
}

typedef struct { stcp *c; int gen; } thread_arg;

static void *conn_thread(void *p) {
    thread_arg *ta = p;
    stcp *c = ta->c;
    int gen = ta->gen;
    free(ta);
    int reported_fail = 0;
    unsigned warned = 0;
    while (still_mine(c, gen)) {
        conn_event(c, 1, 0);
        int fd = -1, idx = -1;
        pthread_mutex_lock(&c->lock);
        int n = c->naddr;
        srv_addr list[MAX_ADDR];
        memcpy(list, c->addrs, sizeof list);
        pthread_mutex_unlock(&c->lock);
        for (int i = 0; i < n && fd < 0; i++) {
            if (!is_loopback(list[i].ip)) {
                if (!(warned & (1u << i))) logd(c, "skip non-loopback server %s:%d", list[i].ip, list[i].port);
                warned |= 1u << i;
                continue;
            }
            fd = connect_to(list[i].ip, list[i].port, 2000);
            if (fd >= 0) idx = i;
        }
        if (fd < 0) {
            if (!reported_fail) conn_event(c, 5, 0);
            reported_fail = 1;
            for (int w = 0; w < 30 && still_mine(c, gen); w++) usleep(100000);
            continue;
        }
        reported_fail = 0;
        struct sockaddr_in la;
        socklen_t ll = sizeof la;
        pthread_mutex_lock(&c->lock);
        if (!(c->running && c->gen == gen)) { pthread_mutex_unlock(&c->lock); close(fd); break; }
        c->fd = fd;
        c->conn_index = idx;
        snprintf(c->key, sizeof c->key, "%08x%08x", (unsigned)rand(), (unsigned)(now_ms() ^ (long)fd));
        c->local[0] = 0;
        if (getsockname(fd, (struct sockaddr *)&la, &ll) == 0)
            snprintf(c->local, sizeof c->local, "%s:%d", inet_ntoa(la.sin_addr), ntohs(la.sin_port));
        pthread_mutex_unlock(&c->lock);
        logd(c, "connected to %s:%d", list[idx].ip, list[idx].port);
        conn_event(c, 2, 0);

        size_t cap = 65536, used = 0;
        char *buf = malloc(cap);
        long next_tick = now_ms() + c->keepalive_ms;
        int lost = 0;
        while (still_mine(c, gen)) {
            struct pollfd pf = { fd, POLLIN, 0 };
            int r = poll(&pf, 1, 200);
            if (now_ms() >= next_tick) {
                next_tick = now_ms() + c->keepalive_ms;
                conn_event(c, 6, 0);
            }
            if (r <= 0) continue;
            if (used + 4096 > cap) { cap *= 2; buf = realloc(buf, cap); }
            ssize_t got = recv(fd, buf + used, cap - used - 1, 0);
            if (got <= 0) { lost = still_mine(c, gen); break; }
            used += (size_t)got;
            size_t start = 0;
            for (size_t i = 0; i < used; i++) {
                if (buf[i] == '\n') {
                    size_t len = i - start;
                    if (len > 0 && buf[start + len - 1] == '\r') len--;
                    if (len > 0) package_arrived(c, buf + start, (int)len);
                    start = i + 1;
                }
            }
            memmove(buf, buf + start, used - start);
            used -= start;
        }
        free(buf);
        pthread_mutex_lock(&c->lock);
        if (c->fd == fd) c->fd = -1;
        pthread_mutex_unlock(&c->lock);
        close(fd);
        if (lost) {
            logd(c, "connection lost %s:%d", list[idx].ip, list[idx].port);
            conn_event(c, 5, 0);
            reported_fail = 1;
            for (int w = 0; w < 30 && still_mine(c, gen); w++) usleep(100000);
        }
    }
    return NULL;
}

static long prop_long(JNIEnv *env, const char *name, long def) {
    jclass sys = (*env)->FindClass(env, "java/lang/System");
    if (!sys) { (*env)->ExceptionClear(env); return def; }
    jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring k = (*env)->NewStringUTF(env, name);
    jstring v = (jstring)(*env)->CallStaticObjectMethod(env, sys, gp, k);
    if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); v = NULL; }
    long r = def;
    if (v) {
        const char *s = (*env)->GetStringUTFChars(env, v, NULL);
        char *end;
        long x = strtol(s, &end, 10);
        if (end != s && x > 0) r = x;
        (*env)->ReleaseStringUTFChars(env, v, s);
    }
    return r;
}

/* ---- natives ---- */

JNIEXPORT jlong JNICALL Java_com_privaria_cloud_STCPClient_create(JNIEnv *env, jobject thiz) {
    stcp *c = calloc(1, sizeof *c);
    (*env)->GetJavaVM(env, &c->vm);
    c->obj = (*env)->NewGlobalRef(env, thiz);
    jclass cls = (*env)->GetObjectClass(env, thiz);
    c->onConnEvent = (*env)->GetMethodID(env, cls, "onConnEvent", "(II)V");
    c->onPackageArrived = (*env)->GetMethodID(env, cls, "onPackageArrived", "(Ljava/lang/String;I)V");
    if (!g_connField) g_connField = (*env)->GetFieldID(env, cls, "mConn", "J");
    (*env)->DeleteLocalRef(env, cls);
    pthread_mutex_init(&c->lock, NULL);
    c->fd = -1;
    c->conn_index = -1;
    c->keepalive_ms = (int)prop_long(env, "stcp.keepalive.ms", 20000);
    srand((unsigned)(time(NULL) ^ (intptr_t)c));
    (*env)->SetLongField(env, thiz, g_connField, (jlong)(intptr_t)c);
    return (jlong)(intptr_t)c;
}

JNIEXPORT void JNICALL Java_com_privaria_cloud_STCPClient_addServerAddress(JNIEnv *env, jobject thiz, jstring addr, jint port) {
    stcp *c = get_conn(env, thiz);
    if (!c || !addr) return;
    const char *s = (*env)->GetStringUTFChars(env, addr, NULL);
    pthread_mutex_lock(&c->lock);
    int dup = 0;
    for (int i = 0; i < c->naddr; i++)
        if (c->addrs[i].port == port && strcmp(c->addrs[i].ip, s) == 0) dup = 1;
    if (!dup && c->naddr < MAX_ADDR) {
        snprintf(c->addrs[c->naddr].ip, sizeof c->addrs[0].ip, "%s", s);
        c->addrs[c->naddr].port = port;
        c->naddr++;
    }
    pthread_mutex_unlock(&c->lock);
    (*env)->ReleaseStringUTFChars(env, addr, s);
}

JNIEXPORT void JNICALL Java_com_privaria_cloud_STCPClient_start(JNIEnv *env, jobject thiz) {
    stcp *c = get_conn(env, thiz);
    if (!c) return;
    pthread_mutex_lock(&c->lock);
    if (c->running) { pthread_mutex_unlock(&c->lock); return; }
    c->running = 1;
    c->gen++;
    thread_arg *ta = malloc(sizeof *ta);
    ta->c = c;
    ta->gen = c->gen;
    pthread_mutex_unlock(&c->lock);
    pthread_t t;
    pthread_attr_t at;
    pthread_attr_init(&at);
    pthread_attr_setdetachstate(&at, PTHREAD_CREATE_DETACHED);
    pthread_create(&t, &at, conn_thread, ta);
    pthread_attr_destroy(&at);
}

static void do_stop(stcp *c) {
    pthread_mutex_lock(&c->lock);
    int was = c->running;
    c->running = 0;
    c->gen++;
    int fd = c->fd;
    c->fd = -1;
    pthread_mutex_unlock(&c->lock);
    if (fd >= 0) shutdown(fd, SHUT_RDWR);
    if (was) conn_event(c, 0, 0);
}

JNIEXPORT void JNICALL Java_com_privaria_cloud_STCPClient_stop(JNIEnv *env, jobject thiz) {
    stcp *c = get_conn(env, thiz);
    if (c) do_stop(c);
}

JNIEXPORT void JNICALL Java_com_privaria_cloud_STCPClient_destroy(JNIEnv *env, jobject thiz) {
    stcp *c = get_conn(env, thiz);
    if (!c) return;
    do_stop(c);
    conn_event(c, 4, 0);
    /* the struct stays allocated: a finishing thread may still read it */
    (*env)->SetLongField(env, thiz, g_connField, 0);
}

JNIEXPORT jboolean JNICALL Java_com_privaria_cloud_STCPClient_isConnected(JNIEnv *env, jobject thiz) {
    stcp *c = get_conn(env, thiz);
    if (!c) return JNI_FALSE;
    pthread_mutex_lock(&c->lock);
    int r = c->fd >= 0;
    pthread_mutex_unlock(&c->lock);
    return r ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_privaria_cloud_STCPClient_isApMode(JNIEnv *env, jobject thiz) {
    stcp *c = get_conn(env, thiz);
    if (!c) return JNI_FALSE;
    pthread_mutex_lock(&c->lock);
    int r = c->fd >= 0 && c->conn_index == 0;
    pthread_mutex_unlock(&c->lock);
    return r ? JNI_TRUE : JNI_FALSE;
}

static int write_all(int fd, const char *p, size_t n) {
    while (n > 0) {
        ssize_t w = send(fd, p, n, MSG_NOSIGNAL);
        if (w <= 0) return -1;
        p += w;
        n -= (size_t)w;
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_privaria_cloud_STCPClient_send(JNIEnv *env, jobject thiz, jstring msg) {
    stcp *c = get_conn(env, thiz);
    if (!c || !msg) return -1;
    int len;
    char *s = jstring_to_utf8(env, msg, &len);
    for (int i = 0; i < len; i++) if (s[i] == '\n' || s[i] == '\r') s[i] = ' ';
    s[len] = '\n';
    pthread_mutex_lock(&c->lock);
    int r = (c->fd >= 0 && write_all(c->fd, s, (size_t)len + 1) == 0) ? len : -1;
    pthread_mutex_unlock(&c->lock);
    free(s);
    return r;
}

JNIEXPORT jint JNICALL Java_com_privaria_cloud_STCPClient_sendBytes(JNIEnv *env, jobject thiz, jbyteArray data) {
    stcp *c = get_conn(env, thiz);
    if (!c || !data) return -1;
    jsize n = (*env)->GetArrayLength(env, data);
    char *b = malloc((size_t)n + 1);
    (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *)b);
    b[n] = '\n';
    pthread_mutex_lock(&c->lock);
    int r = (c->fd >= 0 && write_all(c->fd, b, (size_t)n + 1) == 0) ? n : -1;
    pthread_mutex_unlock(&c->lock);
    free(b);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_privaria_cloud_STCPClient_getHostIP(JNIEnv *env, jobject thiz, jstring host) {
    (void)thiz;
    if (!host) return NULL;
    const char *h = (*env)->GetStringUTFChars(env, host, NULL);
    struct in_addr a;
    jstring r = NULL;
    if (inet_pton(AF_INET, h, &a) == 1) r = (*env)->NewStringUTF(env, h);
    else if (strcmp(h, "localhost") == 0) r = (*env)->NewStringUTF(env, "127.0.0.1");
    else {
        char name[300];
        snprintf(name, sizeof name, "stcp.host.%s", h);
        jclass sys = (*env)->FindClass(env, "java/lang/System");
        jmethodID gp = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
        jstring k = (*env)->NewStringUTF(env, name);
        r = (jstring)(*env)->CallStaticObjectMethod(env, sys, gp, k);
        if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); r = NULL; }
    }
    (*env)->ReleaseStringUTFChars(env, host, h);
    return r;
}

JNIEXPORT jstring JNICALL Java_com_privaria_cloud_STCPClient_getKey(JNIEnv *env, jobject thiz) {
    stcp *c = get_conn(env, thiz);
    if (!c) return NULL;
    char k[40];
    pthread_mutex_lock(&c->lock);
    memcpy(k, c->key, sizeof k);
    pthread_mutex_unlock(&c->lock);
    return k[0] ? (*env)->NewStringUTF(env, k) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_privaria_cloud_STCPClient_getP2PPublicAddr(JNIEnv *env, jobject thiz) {
    stcp *c = get_conn(env, thiz);
    if (!c) return NULL;
    char a[64];
    pthread_mutex_lock(&c->lock);
    memcpy(a, c->local, sizeof a);
    int up = c->fd >= 0;
    pthread_mutex_unlock(&c->lock);
    return (up && a[0]) ? (*env)->NewStringUTF(env, a) : NULL;
}

JNIEXPORT jint JNICALL Java_com_privaria_cloud_STCPClient_getP2PNatType(JNIEnv *env, jobject thiz) {
    stcp *c = get_conn(env, thiz);
    if (!c) return 0;
    pthread_mutex_lock(&c->lock);
    int up = c->fd >= 0;
    pthread_mutex_unlock(&c->lock);
    return up ? 2 : 1;   /* loopback: no NAT; unknown while down */
}

JNIEXPORT jint JNICALL Java_com_privaria_cloud_STCPClient_setLoggerLevel(JNIEnv *env, jobject thiz, jstring level) {
    stcp *c = get_conn(env, thiz);
    if (!c || !level) return -1;
    const char *s = (*env)->GetStringUTFChars(env, level, NULL);
    c->debug = strstr(s, "d") != NULL;
    (*env)->ReleaseStringUTFChars(env, level, s);
    return 0;
}
