/*
 * Stand-in for the native virus engine libtav (com.tencent.tav.Scanner's nativeInit, nativeUnit,
 * nativeScan). nativeInit reads the definitions from dataDir/virapk.def, one per line:
 *     <file md5> <virus id> <virus type> <virus name>
 * ('#' starts a comment line). nativeScan reports, through Scanner's private methods, the file's
 * MD5 (unless config 2 says not to), the package name and versionCode of an APK's manifest, and a
 * virus when the MD5 is listed. Deflated manifests are read with the system zlib.
 */
#include <jni.h>
#include <dlfcn.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>

#define S_OK 0
#define E_FAIL ((jint)0x80000008)
#define MAX_ENGINES 64

typedef struct {
	char md5[33];
	int id;
	int type;
	char name[128];
} Def;

typedef struct {
	Def *defs;
	int count;
} Engine;

static Engine *engines[MAX_ENGINES];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* ---- MD5 (RFC 1321) ---- */

typedef struct {
	unsigned int a, b, c, d;
	unsigned long long len;
	unsigned char buf[64];
	int used;
} Md5;

static const unsigned int K[64] = {
	0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
	0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
	0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
	0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
	0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
	0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
	0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
	0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391};
static const int R[64] = {7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
	5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
	4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
	6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21};

static void md5_block(Md5 *m, const unsigned char *p) {
	unsigned int w[16], a = m->a, b = m->b, c = m->c, d = m->d, f, t;
	int i, g;
	for (i = 0; i < 16; i++)
		w[i] = p[i * 4] | (p[i * 4 + 1] << 8) | (p[i * 4 + 2] << 16) | ((unsigned int)p[i * 4 + 3] << 24);
	for (i = 0; i < 64; i++) {
		if (i < 16) { f = (b & c) | (~b & d); g = i; }
		else if (i < 32) { f = (d & b) | (~d & c); g = (5 * i + 1) % 16; }
		else if (i < 48) { f = b ^ c ^ d; g = (3 * i + 5) % 16; }
		else { f = c ^ (b | ~d); g = (7 * i) % 16; }
		t = d; d = c; c = b;
		f += a + K[i] + w[g];
		b += (f << R[i]) | (f >> (32 - R[i]));
		a = t;
	}
	m->a += a; m->b += b; m->c += c; m->d += d;
}

static void md5_init(Md5 *m) {
	m->a = 0x67452301; m->b = 0xefcdab89; m->c = 0x98badcfe; m->d = 0x10325476;
	m->len = 0; m->used = 0;
}

static void md5_update(Md5 *m, const unsigned char *p, size_t n) {
	m->len += n;
	while (n > 0) {
		size_t k = 64 - m->used;
		if (k > n) k = n;
		memcpy(m->buf + m->used, p, k);
		m->used += k; p += k; n -= k;
		if (m->used == 64) { md5_block(m, m->buf); m->used = 0; }
	}
}

static void md5_hex(Md5 *m, char out[33]) {
	unsigned long long bits = m->len * 8;
	unsigned char pad = 0x80, zero = 0, lenb[8], digest[16];
	unsigned int v[4];
	int i;
	md5_update(m, &pad, 1);
	while (m->used != 56) md5_update(m, &zero, 1);
	for (i = 0; i < 8; i++) lenb[i] = (unsigned char)(bits >> (8 * i));
	md5_update(m, lenb, 8);
	v[0] = m->a; v[1] = m->b; v[2] = m->c; v[3] = m->d;
	for (i = 0; i < 16; i++) digest[i] = (unsigned char)(v[i / 4] >> (8 * (i % 4)));
	for (i = 0; i < 16; i++) sprintf(out + i * 2, "%02x", digest[i]);
}

/* ---- APK manifest: zip entry, inflate through the system zlib, binary XML ---- */

typedef struct {
	const unsigned char *next_in; unsigned int avail_in; unsigned long total_in;
	unsigned char *next_out; unsigned int avail_out; unsigned long total_out;
	const char *msg; void *state;
	void *zalloc; void *zfree; void *opaque;
	int data_type; unsigned long adler; unsigned long reserved;
} ZStream;

static unsigned int u16(const unsigned char *p) { return p[0] | (p[1] << 8); }
static unsigned int u32(const unsigned char *p) { return p[0] | (p[1] << 8) | (p[2] << 16) | ((unsigned int)p[3] << 24); }

static unsigned char *inflate_raw(const unsigned char *in, size_t inLen, size_t outLen) {
	static void *z;
	const char *(*version)(void);
	int (*init)(ZStream *, int, const char *, int);
	int (*run)(ZStream *, int);
	int (*end)(ZStream *);
	ZStream s;
	unsigned char *out;
	int rc;
	if (z == NULL) z = dlopen("libz.so.1", RTLD_NOW);
	if (z == NULL) return NULL;
	version = (const char *(*)(void))dlsym(z, "zlibVersion");
	init = (int (*)(ZStream *, int, const char *, int))dlsym(z, "inflateInit2_");
	run = (int (*)(ZStream *, int))dlsym(z, "inflate");
	end = (int (*)(ZStream *))dlsym(z, "inflateEnd");
	if (!version || !init || !run || !end) return NULL;
	out = malloc(outLen + 1);
	memset(&s, 0, sizeof(s));
	if (init(&s, -15, version(), sizeof(s)) != 0) { free(out); return NULL; }
	s.next_in = in; s.avail_in = inLen; s.next_out = out; s.avail_out = outLen;
	rc = run(&s, 4 /* Z_FINISH */);
	end(&s);
	if (rc != 1 /* Z_STREAM_END */) { free(out); return NULL; }
	return out;
}

/* Returns the AndroidManifest.xml bytes of the zip f (malloc'd), or NULL. */
static unsigned char *read_manifest(FILE *f, size_t *outLen) {
	unsigned char tail[65557], *cd, *data, *result = NULL, lh[30];
	long size, start;
	size_t n, i, pos = 0, cdSize, cdOff;
	if (fseek(f, 0, SEEK_END) != 0 || (size = ftell(f)) < 22) return NULL;
	start = size > (long)sizeof(tail) ? size - (long)sizeof(tail) : 0;
	fseek(f, start, SEEK_SET);
	n = fread(tail, 1, size - start, f);
	for (i = n - 22 + 1; i-- > 0;)
		if (u32(tail + i) == 0x06054b50) break;
	if (i == (size_t)-1) return NULL;
	cdSize = u32(tail + i + 12); cdOff = u32(tail + i + 16);
	if (cdSize > 16 * 1024 * 1024 || (cd = malloc(cdSize)) == NULL) return NULL;
	fseek(f, cdOff, SEEK_SET);
	if (fread(cd, 1, cdSize, f) != cdSize) { free(cd); return NULL; }
	while (pos + 46 <= cdSize && u32(cd + pos) == 0x02014b50) {
		unsigned int method = u16(cd + pos + 10), csize = u32(cd + pos + 20), usize = u32(cd + pos + 24);
		unsigned int nameLen = u16(cd + pos + 28), extra = u16(cd + pos + 30), comment = u16(cd + pos + 32);
		unsigned int local = u32(cd + pos + 42);
		if (nameLen == 19 && memcmp(cd + pos + 46, "AndroidManifest.xml", 19) == 0
				&& usize < 16 * 1024 * 1024 && csize < 16 * 1024 * 1024) {
			fseek(f, local, SEEK_SET);
			if (fread(lh, 1, 30, f) == 30 && u32(lh) == 0x04034b50) {
				fseek(f, local + 30 + u16(lh + 26) + u16(lh + 28), SEEK_SET);
				data = malloc(csize + 1);
				if (fread(data, 1, csize, f) == csize) {
					if (method == 0) { result = data; data = NULL; *outLen = csize; }
					else if (method == 8 && (result = inflate_raw(data, csize, usize)) != NULL) *outLen = usize;
				}
				free(data);
			}
			break;
		}
		pos += 46 + nameLen + extra + comment;
	}
	free(cd);
	return result;
}

/* String i of the pool at sp, as ASCII into out. */
static void pool_string(const unsigned char *x, size_t len, size_t sp, unsigned int i, char *out, size_t cap) {
	unsigned int count = u32(x + sp + 8), flags = u32(x + sp + 16), strings = u32(x + sp + 20);
	size_t p, k, n;
	out[0] = 0;
	if (i >= count || sp + 28 + i * 4 + 4 > len) return;
	p = sp + strings + u32(x + sp + u16(x + sp + 2) + i * 4);
	if (p + 4 > len) return;
	if (flags & 0x100) { /* UTF-8: char count, byte count, bytes */
		if (x[p] & 0x80) p++;
		p++;
		n = x[p] & 0x80 ? ((x[p] & 0x7f) << 8) | x[p + 1] : x[p];
		p += x[p] & 0x80 ? 2 : 1;
		for (k = 0; k < n && k + 1 < cap && p + k < len; k++) out[k] = x[p + k];
	} else { /* UTF-16 */
		n = u16(x + p);
		p += 2;
		for (k = 0; k < n && k + 1 < cap && p + 2 * k + 1 < len; k++) out[k] = (char)x[p + 2 * k];
	}
	out[k] = 0;
}

/* Finds the manifest element's package and versionCode attributes. */
static void parse_manifest(const unsigned char *x, size_t len, char *pkg, size_t pkgCap, char *ver, size_t verCap) {
	size_t pos, sp = 0, a;
	char name[64];
	if (len < 8 || u16(x) != 0x0003) return;
	for (pos = u16(x + 2); pos + 8 <= len; pos += u32(x + pos + 4)) {
		unsigned int type = u16(x + pos), chunk = u32(x + pos + 4);
		if (chunk < 8 || pos + chunk > len) break;
		if (type == 0x0001) {
			sp = pos;
		} else if (type == 0x0102 && sp != 0 && chunk >= 36) {
			unsigned int start = u16(x + pos + 24), size = u16(x + pos + 26), count = u16(x + pos + 28);
			pool_string(x, len, sp, u32(x + pos + 20), name, sizeof(name));
			if (strcmp(name, "manifest") != 0) return;
			for (a = 0; a < count; a++) {
				const unsigned char *at = x + pos + 16 + start + a * size;
				if ((size_t)(at - x) + 20 > len) break;
				pool_string(x, len, sp, u32(at + 4), name, sizeof(name));
				if (strcmp(name, "package") == 0) {
					pool_string(x, len, sp, u32(at + 8) != 0xffffffff ? u32(at + 8) : u32(at + 16), pkg, pkgCap);
				} else if (strcmp(name, "versionCode") == 0) {
					snprintf(ver, verCap, "%d", (int)u32(at + 16));
				}
			}
			return;
		}
	}
}

/* ---- JNI ---- */

static jint call(JNIEnv *env, jobject thiz, const char *method, const char *arg) {
	jclass c = (*env)->GetObjectClass(env, thiz);
	jmethodID m = (*env)->GetMethodID(env, c, method, "(Ljava/lang/String;)I");
	jstring s = (*env)->NewStringUTF(env, arg);
	jint r = (*env)->CallIntMethod(env, thiz, m, s);
	(*env)->DeleteLocalRef(env, s);
	return r;
}

static jint config(JNIEnv *env, jobject thiz, int type) {
	jclass c = (*env)->GetObjectClass(env, thiz);
	return (*env)->CallIntMethod(env, thiz, (*env)->GetMethodID(env, c, "GetConfig", "(I)I"), type);
}

static jfieldID handle_field(JNIEnv *env, jobject thiz) {
	return (*env)->GetFieldID(env, (*env)->GetObjectClass(env, thiz), "mObject", "I");
}

JNIEXPORT jint JNICALL Java_com_tencent_tav_Scanner_nativeInit(JNIEnv *env, jobject thiz, jstring dataDir) {
	const char *dir = (*env)->GetStringUTFChars(env, dataDir, NULL);
	char path[4096], line[512];
	FILE *f;
	Engine *e;
	int slot;
	snprintf(path, sizeof(path), "%s/virapk.def", dir);
	(*env)->ReleaseStringUTFChars(env, dataDir, dir);
	if ((f = fopen(path, "r")) == NULL) return E_FAIL;
	e = calloc(1, sizeof(Engine));
	while (fgets(line, sizeof(line), f) != NULL) {
		Def d;
		memset(&d, 0, sizeof(d));
		if (line[0] == '#' || sscanf(line, "%32s %d %d %127[^\r\n]", d.md5, &d.id, &d.type, d.name) != 4) continue;
		e->defs = realloc(e->defs, (e->count + 1) * sizeof(Def));
		e->defs[e->count++] = d;
	}
	fclose(f);
	pthread_mutex_lock(&lock);
	for (slot = 0; slot < MAX_ENGINES && engines[slot] != NULL; slot++) {}
	if (slot < MAX_ENGINES) engines[slot] = e;
	pthread_mutex_unlock(&lock);
	if (slot == MAX_ENGINES) { free(e->defs); free(e); return E_FAIL; }
	(*env)->SetIntField(env, thiz, handle_field(env, thiz), slot + 1);
	return S_OK;
}

JNIEXPORT jint JNICALL Java_com_tencent_tav_Scanner_nativeUnit(JNIEnv *env, jobject thiz) {
	jfieldID fid = handle_field(env, thiz);
	int slot = (*env)->GetIntField(env, thiz, fid) - 1;
	if (slot < 0 || slot >= MAX_ENGINES) return E_FAIL;
	pthread_mutex_lock(&lock);
	if (engines[slot] != NULL) { free(engines[slot]->defs); free(engines[slot]); engines[slot] = NULL; }
	pthread_mutex_unlock(&lock);
	(*env)->SetIntField(env, thiz, fid, 0);
	return S_OK;
}

JNIEXPORT jint JNICALL Java_com_tencent_tav_Scanner_nativeScan(JNIEnv *env, jobject thiz, jstring filePath) {
	int slot = (*env)->GetIntField(env, thiz, handle_field(env, thiz)) - 1, i;
	const char *utf;
	char path[4096], md5[33], pkg[256] = "", ver[32] = "";
	unsigned char buf[65536], *manifest;
	size_t n, manifestLen = 0;
	FILE *f;
	Md5 m;
	Engine *e;
	if (slot < 0 || slot >= MAX_ENGINES || (e = engines[slot]) == NULL) return E_FAIL;
	utf = (*env)->GetStringUTFChars(env, filePath, NULL);
	snprintf(path, sizeof(path), "%s", utf);
	(*env)->ReleaseStringUTFChars(env, filePath, utf);
	if (call(env, thiz, "FileBegin", path) < 0) return S_OK;
	if ((f = fopen(path, "rb")) == NULL) return E_FAIL;
	md5_init(&m);
	while ((n = fread(buf, 1, sizeof(buf), f)) > 0) md5_update(&m, buf, n);
	md5_hex(&m, md5);
	if ((manifest = read_manifest(f, &manifestLen)) != NULL) {
		parse_manifest(manifest, manifestLen, pkg, sizeof(pkg), ver, sizeof(ver));
		free(manifest);
	}
	fclose(f);
	if (config(env, thiz, 2) != 3) call(env, thiz, "ReportFileMD5", md5);
	if (pkg[0] != 0) call(env, thiz, "ReportPackageName", pkg);
	if (ver[0] != 0) call(env, thiz, "ReportVersionCode", ver);
	for (i = 0; i < e->count; i++) {
		if (strcasecmp(e->defs[i].md5, md5) == 0) {
			jclass c = (*env)->GetObjectClass(env, thiz);
			jmethodID rv = (*env)->GetMethodID(env, c, "ReportVirus", "(Ljava/lang/String;II)I");
			jstring name = (*env)->NewStringUTF(env, e->defs[i].name);
			(*env)->CallIntMethod(env, thiz, rv, name, e->defs[i].id, e->defs[i].type);
			(*env)->DeleteLocalRef(env, name);
			break;
		}
	}
	(*env)->CallIntMethod(env, thiz, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, thiz), "FileEnd", "()I"));
	return S_OK;
}
