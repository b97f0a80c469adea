/*
 * A plain stand-in for the downloadable video parser plugin (libvideoparse.so), not the real one.
 * JNI for com.obbetia.plugin.parser.jni.videoparse: getParse(url) reads the page address's query
 * values ld, hd and sd (URL-decoded) as NomalUrl, HighUrl and SupreUrl, its title value (else the
 * last path segment) as VideoTitle, and sets UnParseUrl and ParsedUrl to the address itself.
 * A value that is absent or empty leaves its field null.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

#define VERSION "1"

static int hex(char c) {
    if (c >= '0' && c <= '9') return c - '0';
    if (c >= 'a' && c <= 'f') return c - 'a' + 10;
    if (c >= 'A' && c <= 'F') return c - 'A' + 10;
    return -1;
}

/* A Java String of the UTF-8 bytes [s, s + n), or NULL when n is 0. */
static jstring utf8_string(JNIEnv *env, const char *s, size_t n) {
    if (n == 0) return NULL;
    jbyteArray bytes = (*env)->NewByteArray(env, (jsize) n);
    (*env)->SetByteArrayRegion(env, bytes, 0, (jsize) n, (const jbyte *) s);
    jclass cls = (*env)->FindClass(env, "java/lang/String");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "([BLjava/lang/String;)V");
    return (jstring) (*env)->NewObject(env, cls, ctor, bytes, (*env)->NewStringUTF(env, "UTF-8"));
}

/* The value of key in the query of url (UTF-8, length len), URL-decoded (%XX, + as space). */
static jstring query_value(JNIEnv *env, const char *url, size_t len, const char *key) {
    const char *end = url + len;
    const char *p = memchr(url, '?', len);
    size_t klen = strlen(key);
    if (p == NULL) return NULL;
    p++;
    while (p < end && *p != '#') {
        const char *e = p;
        while (e < end && *e != '&' && *e != '#') e++;
        if ((size_t) (e - p) > klen && strncmp(p, key, klen) == 0 && p[klen] == '=') {
            char *buf = malloc(e - p);
            size_t n = 0;
            const char *s;
            for (s = p + klen + 1; s < e; s++) {
                if (*s == '+') {
                    buf[n++] = ' ';
                } else if (*s == '%' && e - s > 2 && hex(s[1]) >= 0 && hex(s[2]) >= 0) {
                    buf[n++] = (char) (hex(s[1]) * 16 + hex(s[2]));
                    s += 2;
                } else {
                    buf[n++] = *s;
                }
            }
            jstring value = utf8_string(env, buf, n);
            free(buf);
            return value;
        }
        p = e < end && *e == '&' ? e + 1 : e;
    }
    return NULL;
}

/* The last segment of url's path, without query or fragment. */
static jstring last_segment(JNIEnv *env, const char *url, size_t len) {
    const char *start = url, *end, *slash = NULL, *s;
    for (s = url; s + 3 <= url + len; s++) {
        if (memcmp(s, "://", 3) == 0) {
            start = s + 3;
            break;
        }
    }
    for (end = start; end < url + len && *end != '?' && *end != '#'; end++) {
        if (*end == '/') slash = end;
    }
    return slash == NULL ? NULL : utf8_string(env, slash + 1, end - slash - 1);
}

static void set_field(JNIEnv *env, jobject obj, const char *name, jstring value) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    jfieldID id = (*env)->GetFieldID(env, cls, name, "Ljava/lang/String;");
    (*env)->SetObjectField(env, obj, id, value);
}

JNIEXPORT jobject JNICALL Java_com_obbetia_plugin_parser_jni_videoparse_getParse(
        JNIEnv *env, jobject self, jstring url) {
    jclass cls = (*env)->FindClass(env, "com/obbetia/plugin/parser/jni/videoinfo");
    jobject info = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    if (info == NULL || url == NULL) return info;

    jclass strCls = (*env)->GetObjectClass(env, url);
    jmethodID getBytes = (*env)->GetMethodID(env, strCls, "getBytes", "(Ljava/lang/String;)[B");
    jbyteArray arr = (jbyteArray) (*env)->CallObjectMethod(env, url, getBytes,
            (*env)->NewStringUTF(env, "UTF-8"));
    if ((*env)->ExceptionCheck(env)) return NULL;
    size_t len = (size_t) (*env)->GetArrayLength(env, arr);
    char *s = malloc(len + 1);
    (*env)->GetByteArrayRegion(env, arr, 0, (jsize) len, (jbyte *) s);
    s[len] = '\0';

    set_field(env, info, "NomalUrl", query_value(env, s, len, "ld"));
    set_field(env, info, "HighUrl", query_value(env, s, len, "hd"));
    set_field(env, info, "SupreUrl", query_value(env, s, len, "sd"));
    jstring title = query_value(env, s, len, "title");
    set_field(env, info, "VideoTitle", title != NULL ? title : last_segment(env, s, len));
    set_field(env, info, "UnParseUrl", url);
    set_field(env, info, "ParsedUrl", url);
    free(s);
    return info;
}

JNIEXPORT jstring JNICALL Java_com_obbetia_plugin_parser_jni_videoparse_getVersion(
        JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, VERSION);
}

JNIEXPORT void JNICALL Java_com_obbetia_plugin_parser_jni_videoparse_stopParse(
        JNIEnv *env, jobject self) {
}
