/*
 * Stand-in for the native bcookie library (libsyrenia_bcookie.so): every native method that
 * BCookieJNI declares, on a cookie format of its own:
 *   <browserID>&b=<version>&t=<last refresh>[&s=<bucket>][&e=<edata, hex>][&i=<esid>]&c=<checksum>
 * The browserID is 8 hex digits of the creation time (unix seconds) and 16 hex digits of a 64-bit
 * random part; the checksum is 32-bit FNV-1a, in 8 hex digits, over everything before "&c=".
 * Bad input is reported as the Java declaration allows: an exception or a failure code.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <ctype.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/random.h>
#include <time.h>

#define SUCCESS 0
#define FAILURE -1
#define BUCKET_FAILURE -1
#define MAX_BUCKET 127
#define ESID_SIZE 20
#define BROWSERID_LEN 24
#define EDATA_FIELDS 6
#define EDATA_MAX_VALUE 32
/* each edata field is raw as its key, its length and its value */
#define EDATA_RAW_LEN (EDATA_FIELDS * (2 + EDATA_MAX_VALUE))
#define EDATA_ENC_LEN (2 * EDATA_RAW_LEN)
#define MAX_DIGITS 18
/* browserID, b, t, s, e and c, then the terminating NUL */
#define BUFSIZE_V3 (BROWSERID_LEN + 5 + 3 + MAX_DIGITS + 6 + 3 + EDATA_ENC_LEN + 11 + 1)
#define BUFSIZE_V4 (BUFSIZE_V3 + 3 + ESID_SIZE)

#define INVALID "syrenia/security/bcookie/InvalidBCookieException"
#define BUCKETING "syrenia/security/bcookie/BucketingException"
#define RUNTIME "java/lang/RuntimeException"

enum { V_UNKNOWN = -1, V0 = 0, V1 = 10, V1_SOURCE = 11, V2 = 20, V2_SOURCE = 21, V3 = 30, V4 = 40 };
enum { HASH_DEFAULT, HASH_LEGACY, HASH_FNV };

static const char EDATA_KEYS[EDATA_FIELDS] = { 'g', 'p', 'c', 'y', '1', '2' };
static const char HEX[] = "0123456789abcdef";
static const char ESID_CHARS[] =
    "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_";

typedef struct bcookie_edata_s {
    char value[EDATA_FIELDS][EDATA_MAX_VALUE + 1]; /* empty where the field is not set */
} edata_t;

typedef struct {
    char id[BROWSERID_LEN + 1];
    int version;
    long long t;
    int bucket;                /* -1 where s is not set */
    edata_t edata;
    char esid[ESID_SIZE + 1];  /* empty where i is not set */
} cookie_t;

/* ---- the cookie format ---- */

static uint32_t fnv1a(const char *s, size_t n)
{
    uint32_t h = 2166136261u;
    while (n--) {
        h ^= (unsigned char) *s++;
        h *= 16777619u;
    }
    return h;
}

/* method is one of HASH_DEFAULT, HASH_LEGACY and HASH_FNV */
static uint32_t hash(int method, const char *s)
{
    uint32_t h = 0;
    switch (method) {
    case HASH_LEGACY:
        while (*s)
            h = 31 * h + (unsigned char) *s++;
        return h;
    case HASH_FNV:
        return fnv1a(s, strlen(s));
    default: /* FNV-1a followed by a murmur3-style finalizer */
        h = fnv1a(s, strlen(s));
        h ^= h >> 16;
        h *= 0x85ebca6bu;
        h ^= h >> 13;
        h *= 0xc2b2ae35u;
        return h ^ (h >> 16);
    }
}

static int known_version(long long v)
{
    return v == V0 || v == V1 || v == V1_SOURCE || v == V2 || v == V2_SOURCE || v == V3 || v == V4;
}

static int key_index(int key)
{
    for (int i = 0; i < EDATA_FIELDS; i++)
        if (EDATA_KEYS[i] == key)
            return i;
    return -1;
}

static int is_browser_id(const char *s)
{
    for (int i = 0; i < BROWSERID_LEN; i++)
        if (!isxdigit((unsigned char) s[i]))
            return 0;
    return 1;
}

/* the creation time, from the first 8 hex digits of a browserID */
static long long creation(const char *id)
{
    char head[9];
    memcpy(head, id, 8);
    head[8] = '\0';
    return strtoll(head, NULL, 16);
}

/* Reads prefix and a decimal number at *p, and moves *p past them; 0 where they are not there. */
static int number_field(const char **p, const char *prefix, long long *out)
{
    size_t n = strlen(prefix);
    if (strncmp(*p, prefix, n) != 0)
        return 0;
    size_t digits = strspn(*p + n, "0123456789");
    if (digits == 0 || digits > MAX_DIGITS)
        return 0;
    *out = strtoll(*p + n, NULL, 10);
    *p += n + digits;
    return 1;
}

static int printable(const char *s, size_t n)
{
    for (size_t i = 0; i < n; i++)
        if (s[i] < 0x20 || s[i] > 0x7e)
            return 0;
    return 1;
}

/* Decodes n hex digits into e; 0 where they are not well-formed edata. */
static int decode_edata(const char *hex, size_t n, edata_t *e)
{
    unsigned char raw[EDATA_RAW_LEN];
    size_t len = n / 2;
    if (n == 0 || n % 2 || n > EDATA_ENC_LEN)
        return 0;
    for (size_t i = 0; i < len; i++)
        raw[i] = (strchr(HEX, hex[2 * i]) - HEX) * 16 + (strchr(HEX, hex[2 * i + 1]) - HEX);
    for (size_t i = 0; i < len; ) {
        int k = key_index(raw[i]);
        size_t vlen = (i + 1 < len) ? raw[i + 1] : 0;
        if (k < 0 || e->value[k][0] || vlen == 0 || vlen > EDATA_MAX_VALUE || i + 2 + vlen > len
                || !printable((const char *) raw + i + 2, vlen))
            return 0;
        memcpy(e->value[k], raw + i + 2, vlen);
        e->value[k][vlen] = '\0';
        i += 2 + vlen;
    }
    return 1;
}

/* Writes the set fields of e as hex into out; returns how many digits it wrote. */
static size_t encode_edata(const edata_t *e, char *out)
{
    size_t n = 0;
    for (int k = 0; k < EDATA_FIELDS; k++) {
        size_t vlen = strlen(e->value[k]);
        if (vlen == 0)
            continue;
        n += sprintf(out + n, "%02x%02zx", EDATA_KEYS[k], vlen);
        for (size_t i = 0; i < vlen; i++)
            n += sprintf(out + n, "%02x", (unsigned char) e->value[k][i]);
    }
    out[n] = '\0';
    return n;
}

/* Parses a cookie string into c; returns NULL, or why it is not valid. */
static const char *parse(const char *s, cookie_t *c)
{
    const char *p = s;
    long long n;
    char sum[9];

    memset(c, 0, sizeof *c);
    c->bucket = -1;
    if (strlen(s) >= BUFSIZE_V4)
        return "bcookie too long";
    if (!is_browser_id(s))
        return "malformed browserID";
    memcpy(c->id, s, BROWSERID_LEN);
    p += BROWSERID_LEN;
    if (!number_field(&p, "&b=", &n) || !known_version(n))
        return "unknown version";
    c->version = (int) n;
    if (!number_field(&p, "&t=", &c->t) || c->t < creation(c->id))
        return "malformed time";
    if (strncmp(p, "&s=", 3) == 0) {
        if (!number_field(&p, "&s=", &n) || n > MAX_BUCKET)
            return "bucket out of range";
        c->bucket = (int) n;
    }
    if (strncmp(p, "&e=", 3) == 0) {
        size_t digits = strspn(p + 3, HEX);
        if (!decode_edata(p + 3, digits, &c->edata))
            return "malformed edata";
        p += 3 + digits;
    }
    if (strncmp(p, "&i=", 3) == 0) {
        if (strspn(p + 3, ESID_CHARS) != ESID_SIZE)
            return "malformed esid";
        memcpy(c->esid, p + 3, ESID_SIZE);
        p += 3 + ESID_SIZE;
    }
    if ((c->version == V4) != (c->esid[0] != '\0'))
        return "version does not match esid";
    if (strncmp(p, "&c=", 3) != 0 || strlen(p + 3) != 8)
        return "malformed checksum";
    snprintf(sum, sizeof sum, "%08x", fnv1a(s, p - s));
    if (strcmp(p + 3, sum) != 0)
        return "checksum mismatch";
    return NULL;
}

/* Writes c as a cookie string, with its checksum, into out (BUFSIZE_V4 bytes). */
static void format(const cookie_t *c, char *out)
{
    char edata[EDATA_ENC_LEN + 1];
    int n = sprintf(out, "%s&b=%d&t=%lld", c->id, c->version, c->t);
    if (c->bucket >= 0)
        n += sprintf(out + n, "&s=%d", c->bucket);
    if (encode_edata(&c->edata, edata) > 0)
        n += sprintf(out + n, "&e=%s", edata);
    if (c->esid[0])
        n += sprintf(out + n, "&i=%s", c->esid);
    sprintf(out + n, "&c=%08x", fnv1a(out, n));
}

/* ---- JNI helpers ---- */

static void throw_new(JNIEnv *env, const char *cls, const char *msg)
{
    jclass k = (*env)->FindClass(env, cls);
    if (k != NULL)
        (*env)->ThrowNew(env, k, msg);
}

/* Parses a Java cookie string; returns NULL, or why it is not valid. */
static const char *parse_java(JNIEnv *env, jstring s, cookie_t *c)
{
    if (s == NULL)
        return "null bcookie";
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL)
        return "out of memory";
    const char *why = parse(chars, c);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return why;
}

/* Parses a Java cookie string into c; returns 1, or throws cls with why it is not valid and returns 0. */
static int parse_or_throw(JNIEnv *env, jstring s, cookie_t *c, const char *cls)
{
    const char *why = parse_java(env, s, c);
    if (why)
        throw_new(env, cls, why);
    return why == NULL;
}

/*
 * Replaces what buf holds with s; returns s as a Java string, or NULL with an exception pending:
 * cls where buf is null.
 */
static jstring put(JNIEnv *env, jobject buf, const char *s, const char *cls)
{
    if (buf == NULL) {
        throw_new(env, cls, "null buffer");
        return NULL;
    }
    jclass k = (*env)->FindClass(env, "java/lang/StringBuffer");
    jstring str = (*env)->NewStringUTF(env, s);
    if (k == NULL || str == NULL)
        return NULL;
    (*env)->CallVoidMethod(env, buf, (*env)->GetMethodID(env, k, "setLength", "(I)V"), 0);
    (*env)->CallObjectMethod(env, buf,
        (*env)->GetMethodID(env, k, "append", "(Ljava/lang/String;)Ljava/lang/StringBuffer;"), str);
    return (*env)->ExceptionCheck(env) ? NULL : str;
}

static jstring put_cookie(JNIEnv *env, jobject buf, const cookie_t *c, const char *cls)
{
    char out[BUFSIZE_V4];
    format(c, out);
    return put(env, buf, out, cls);
}

/* Copies a Java string of exactly n bytes into out (n + 1 bytes); 0 for null or another length. */
static int copy_exact(JNIEnv *env, jstring s, char *out, size_t n)
{
    if (s == NULL)
        return 0;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL)
        return 0;
    int ok = strlen(chars) == n;
    if (ok)
        memcpy(out, chars, n + 1);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return ok;
}

static jobject new_date(JNIEnv *env, long long seconds)
{
    jclass k = (*env)->FindClass(env, "java/util/Date");
    if (k == NULL)
        return NULL;
    return (*env)->NewObject(env, k, (*env)->GetMethodID(env, k, "<init>", "(J)V"), (jlong) seconds * 1000);
}

static edata_t *edata_ptr(jlong addr)
{
    return (edata_t *) (intptr_t) addr;
}

#define JNI(type, name) JNIEXPORT type JNICALL Java_syrenia_security_bcookie_jni_BCookieJNI_##name
#define GETTER(type, name, value) JNI(type, name)(JNIEnv *env, jclass cls) { return value; }

GETTER(jint, BCOOKIE_1SUCCESS_1get, SUCCESS)
GETTER(jint, BCOOKIE_1FAILURE_1get, FAILURE)
GETTER(jint, BCOOKIE_1EDATA_1MAX_1NUM_1FIELDS_1get, EDATA_FIELDS)
GETTER(jint, BCOOKIE_1EDATA_1MAX_1VALUE_1LENGTH_1get, EDATA_MAX_VALUE)
GETTER(jint, BCOOKIE_1MAX_1EDATA_1RAW_1LEN_1get, EDATA_RAW_LEN)
GETTER(jint, BCOOKIE_1MAX_1EDATA_1ENC_1LEN_1get, EDATA_ENC_LEN)
GETTER(jint, BCOOKIE_1BUFSIZE_1V4_1get, BUFSIZE_V4)
GETTER(jint, BCOOKIE_1BUFSIZE_1V3_1get, BUFSIZE_V3)
GETTER(jint, BCOOKIE_1BUFSIZE_1get, BUFSIZE_V4)
GETTER(jint, BCOOKIE_1BROWSERID_1BUFSIZE_1get, BROWSERID_LEN + 1)
GETTER(jint, bcookie_1unknown_1get, V_UNKNOWN)
GETTER(jint, bcookie_1v0_1get, V0)
GETTER(jint, bcookie_1basic_1v1_1get, V1)
GETTER(jint, bcookie_1v1_1with_1source_1get, V1_SOURCE)
GETTER(jint, bcookie_1basic_1v2_1get, V2)
GETTER(jint, bcookie_1v2_1with_1source_1get, V2_SOURCE)
GETTER(jint, bcookie_1v3_1get, V3)
GETTER(jint, bcookie_1v4_1get, V4)
GETTER(jchar, BCOOKIE_1EDATA_1GENDER_1get, 'g')
GETTER(jchar, BCOOKIE_1EDATA_1POSTAL_1get, 'p')
GETTER(jchar, BCOOKIE_1EDATA_1COUNTRY_1get, 'c')
GETTER(jchar, BCOOKIE_1EDATA_1YEAR_1get, 'y')
GETTER(jchar, BCOOKIE_1EDATA_1CATEGORY_11_1get, '1')
GETTER(jchar, BCOOKIE_1EDATA_1CATEGORY_12_1get, '2')
GETTER(jint, BCOOKIE_1MAX_1BUCKET_1get, MAX_BUCKET)
GETTER(jint, BCOOKIE_1BUCKET_1FAILURE_1get, BUCKET_FAILURE)
GETTER(jint, bcookie_1hash_1default_1get, HASH_DEFAULT)
GETTER(jint, bcookie_1hash_1legacy_1get, HASH_LEGACY)
GETTER(jint, bcookie_1hash_1fnv_1get, HASH_FNV)
GETTER(jint, BCOOKIE_1ESID_1SIZE_1get, ESID_SIZE)
GETTER(jint, BCOOKIE_1ESID_1BUFFER_1SIZE_1get, ESID_SIZE + 1)

/* ---- creating and reading cookies ---- */

/* A new Version3 cookie, created now, with the given random part. */
static jstring create(JNIEnv *env, jobject out, unsigned long long random)
{
    cookie_t c;
    time_t now = time(NULL);
    memset(&c, 0, sizeof c);
    snprintf(c.id, sizeof c.id, "%08x%016llx", (unsigned) now, random);
    c.version = V3;
    c.t = now;
    c.bucket = -1;
    return put_cookie(env, out, &c, RUNTIME);
}

JNI(jstring, bcookie_1create)(JNIEnv *env, jclass cls, jobject out)
{
    unsigned long long random;
    if (getrandom(&random, sizeof random, 0) != sizeof random) {
        throw_new(env, RUNTIME, "no random source");
        return NULL;
    }
    return create(env, out, random);
}

JNI(jstring, bcookie_1create_1with_1rand)(JNIEnv *env, jclass cls, jobject out, jobject rand)
{
    jclass k = (*env)->FindClass(env, "java/math/BigInteger");
    if (k == NULL || rand == NULL) {
        throw_new(env, RUNTIME, "null random source");
        return NULL;
    }
    jlong low = (*env)->CallLongMethod(env, rand, (*env)->GetMethodID(env, k, "longValue", "()J"));
    return create(env, out, (unsigned long long) low);
}

JNI(jint, bcookie_1verify)(JNIEnv *env, jclass cls, jstring s)
{
    cookie_t c;
    return parse_or_throw(env, s, &c, INVALID) ? SUCCESS : FAILURE;
}

JNI(jint, bcookie_1validate)(JNIEnv *env, jclass cls, jstring s)
{
    cookie_t c;
    return parse_java(env, s, &c) ? V_UNKNOWN : c.version;
}

/* Reads the version field alone. */
JNI(jint, bcookie_1version)(JNIEnv *env, jclass cls, jstring s)
{
    long long v;
    int version = V_UNKNOWN;
    if (s == NULL)
        return V_UNKNOWN;
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    if (chars == NULL)
        return V_UNKNOWN;
    const char *b = strstr(chars, "&b=");
    if (b && number_field(&b, "&b=", &v) && known_version(v))
        version = (int) v;
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return version;
}

JNI(jobject, bcookie_1get_1timestamp)(JNIEnv *env, jclass cls, jstring s)
{
    cookie_t c;
    return parse_or_throw(env, s, &c, INVALID) ? new_date(env, creation(c.id)) : NULL;
}

JNI(jobject, bcookie_1get_1timestamp_1from_1browserID)(JNIEnv *env, jclass cls, jstring id)
{
    char copy[BROWSERID_LEN + 1];
    if (!copy_exact(env, id, copy, BROWSERID_LEN) || !is_browser_id(copy)) {
        throw_new(env, RUNTIME, "malformed browserID");
        return NULL;
    }
    return new_date(env, creation(copy));
}

JNI(jobject, bcookie_1get_1tenure)(JNIEnv *env, jclass cls, jstring s)
{
    cookie_t c;
    jclass k = (*env)->FindClass(env, "java/math/BigInteger");
    if (k == NULL || !parse_or_throw(env, s, &c, INVALID))
        return NULL;
    return (*env)->CallStaticObjectMethod(env, k,
        (*env)->GetStaticMethodID(env, k, "valueOf", "(J)Ljava/math/BigInteger;"), (jlong) (c.t - creation(c.id)));
}

JNI(jstring, bcookie_1get_1browserID)(JNIEnv *env, jclass cls, jstring s, jobject out)
{
    cookie_t c;
    return parse_or_throw(env, s, &c, RUNTIME) ? put(env, out, c.id, RUNTIME) : NULL;
}

/* Sets t to now and keeps everything else. */
JNI(jstring, bcookie_1refresh)(JNIEnv *env, jclass cls, jstring s)
{
    cookie_t c;
    char out[BUFSIZE_V4];
    if (!parse_or_throw(env, s, &c, RUNTIME))
        return NULL;
    c.t = time(NULL);
    format(&c, out);
    return (*env)->NewStringUTF(env, out);
}

/*
 * "B" for a host of at least two labels that is not an IPv4 address, with "." and its last two
 * labels, in lower case, written into out; otherwise NULL, and nothing written.
 */
JNI(jstring, bcookie_1name)(JNIEnv *env, jclass cls, jstring host, jobject out)
{
    struct in_addr addr;
    jstring name = NULL;
    if (host == NULL) {
        throw_new(env, RUNTIME, "null host");
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, host, NULL);
    if (chars == NULL)
        return NULL;
    const char *last = strrchr(chars, '.');
    const char *start = last;
    while (start && start > chars && start[-1] != '.')
        start--;
    if (last && start < last && last[1] && inet_pton(AF_INET, chars, &addr) != 1) {
        size_t n = strlen(start);
        char *domain = malloc(n + 2);
        if (domain) {
            domain[0] = '.';
            for (size_t i = 0; i <= n; i++)
                domain[i + 1] = tolower((unsigned char) start[i]);
            if (put(env, out, domain, RUNTIME))
                name = (*env)->NewStringUTF(env, "B");
            free(domain);
        }
    }
    (*env)->ReleaseStringUTFChars(env, host, chars);
    return name;
}

/* ---- edata ---- */

/* The cookie's edata in a malloc'd struct, an empty one where it has none; 0 for an invalid cookie. */
JNI(jlong, bcookie_1get_1edata)(JNIEnv *env, jclass cls, jstring s)
{
    cookie_t c;
    edata_t *e;
    if (parse_java(env, s, &c) || (e = malloc(sizeof *e)) == NULL)
        return 0;
    *e = c.edata;
    return (jlong) (intptr_t) e;
}

JNI(void, bcookie_1destroy_1edata_1_1SWIG_10)(JNIEnv *env, jclass cls, jlong addr)
{
    free(edata_ptr(addr));
}

JNI(void, bcookie_1destroy_1edata_1_1SWIG_11)(JNIEnv *env, jclass cls, jlong addr)
{
    free(edata_ptr(addr));
}

JNI(jint, bcookie_1set_1edata)(JNIEnv *env, jclass cls, jstring s, jobject out, jlong addr)
{
    cookie_t c;
    if (!parse_or_throw(env, s, &c, INVALID))
        return FAILURE;
    if (addr == 0) {
        throw_new(env, INVALID, "null edata");
        return FAILURE;
    }
    c.edata = *edata_ptr(addr);
    return put_cookie(env, out, &c, INVALID) ? SUCCESS : FAILURE;
}

JNI(jint, bcookie_1edata_1get_1field)(JNIEnv *env, jclass cls, jlong addr, jchar key, jobject out)
{
    int k = key_index(key);
    const char *why = addr == 0 ? "null edata" : k < 0 ? "unknown edata key"
        : !edata_ptr(addr)->value[k][0] ? "edata field not set" : NULL;
    if (why) {
        throw_new(env, INVALID, why);
        return FAILURE;
    }
    return put(env, out, edata_ptr(addr)->value[k], INVALID) ? SUCCESS : FAILURE;
}

/* Sets a field to value; an empty value clears it. */
JNI(jint, bcookie_1edata_1set_1field)(JNIEnv *env, jclass cls, jlong addr, jchar key, jstring value)
{
    int k = key_index(key);
    const char *why = addr == 0 ? "null edata" : k < 0 ? "unknown edata key" : value == NULL ? "null value" : NULL;
    if (!why) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        if (chars == NULL)
            return FAILURE;
        size_t n = strlen(chars);
        if (n > EDATA_MAX_VALUE || !printable(chars, n))
            why = "edata value too long or not printable ASCII";
        else
            memcpy(edata_ptr(addr)->value[k], chars, n + 1);
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    if (why) {
        throw_new(env, INVALID, why);
        return FAILURE;
    }
    return SUCCESS;
}

/* ---- buckets ---- */

JNI(jstring, bcookie_1set_1bucket)(JNIEnv *env, jclass cls, jstring s, jobject out, jint bucket)
{
    cookie_t c;
    if (!parse_or_throw(env, s, &c, INVALID))
        return NULL;
    if (bucket < 0 || bucket > MAX_BUCKET) {
        throw_new(env, INVALID, "bucket out of range");
        return NULL;
    }
    c.bucket = bucket;
    return put_cookie(env, out, &c, INVALID);
}

/* The bucket set in the cookie, else the hash of its browserID modulo MAX_BUCKET + 1. */
JNI(jint, bcookie_1bucket)(JNIEnv *env, jclass cls, jint method, jstring s)
{
    cookie_t c;
    if (!parse_or_throw(env, s, &c, BUCKETING))
        return BUCKET_FAILURE;
    if (method < HASH_DEFAULT || method > HASH_FNV) {
        throw_new(env, BUCKETING, "unknown hash function");
        return BUCKET_FAILURE;
    }
    return c.bucket >= 0 ? c.bucket : (jint) (hash(method, c.id) % (MAX_BUCKET + 1));
}

JNI(jint, bcookie_1is_1bucket_1set)(JNIEnv *env, jclass cls, jstring s)
{
    cookie_t c;
    return !parse_java(env, s, &c) && c.bucket >= 0;
}

/* floor(hash(browserID + seed) / 2^32 / ratio), for a ratio in (0, 1]. */
JNI(jint, bcookie_1bucket_1slice)(JNIEnv *env, jclass cls, jint method, jstring s, jstring seed, jdouble ratio)
{
    cookie_t c;
    int slice = BUCKET_FAILURE;
    if (parse_java(env, s, &c) || seed == NULL || method < HASH_DEFAULT || method > HASH_FNV
            || !(ratio > 0 && ratio <= 1))
        return BUCKET_FAILURE;
    const char *chars = (*env)->GetStringUTFChars(env, seed, NULL);
    if (chars == NULL)
        return BUCKET_FAILURE;
    char *text = malloc(BROWSERID_LEN + strlen(chars) + 1);
    if (text) {
        strcpy(stpcpy(text, c.id), chars);
        slice = (int) (hash(method, text) / 4294967296.0 / ratio);
        free(text);
    }
    (*env)->ReleaseStringUTFChars(env, seed, chars);
    return slice;
}

/* ---- esid ---- */

/* Writes the esid into out. */
JNI(jint, bcookie_1get_1esid)(JNIEnv *env, jclass cls, jstring s, jobject out, jlong len)
{
    cookie_t c;
    return (!parse_java(env, s, &c) && c.esid[0] && out != NULL && put(env, out, c.esid, RUNTIME))
        ? SUCCESS : FAILURE;
}

/* Writes the cookie with i = esid and version 40. */
JNI(jint, bcookie_1set_1esid)(JNIEnv *env, jclass cls, jstring s, jobject out, jstring esid)
{
    cookie_t c;
    if (parse_java(env, s, &c) || out == NULL || !copy_exact(env, esid, c.esid, ESID_SIZE)
            || strspn(c.esid, ESID_CHARS) != ESID_SIZE)
        return FAILURE;
    c.version = V4;
    return put_cookie(env, out, &c, RUNTIME) ? SUCCESS : FAILURE;
}
