/*
 * Stand-in for the PKI library's native core (KeySharp_Android_Core, KSNative's natives), which
 * can't be had here. The signing natives hand the work on to OpenSSL: PKCS#7 or CMS SignedData over
 * the message with the given certificate and key (DER, or PEM), or a bare PKCS#1 signature for the
 * brief forms, with SHA-1 or SHA-256 as the Java side chose (2 = sha1RSA, 20 = sha256RSA). The
 * callers pass the output buffer first: the result goes there and its length is returned; a
 * negative value is a failure. Uses openssl (libcrypto).
 */
#include <jni.h>
#include <openssl/cms.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/pkcs7.h>
#include <openssl/x509.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define FAIL_SIGN (-1101)
#define FAIL_ALGORITHM (-1102)
#define FAIL_BUFFER (-1103)

typedef struct { jbyte *data; jsize len; jbyteArray array; } bytes;

static bytes get(JNIEnv *env, jbyteArray a) {
    bytes b = {NULL, 0, a};
    if (a != NULL) {
        b.len = (*env)->GetArrayLength(env, a);
        b.data = (*env)->GetByteArrayElements(env, a, NULL);
    }
    return b;
}

static void release(JNIEnv *env, bytes *b) {
    if (b->data != NULL) (*env)->ReleaseByteArrayElements(env, b->array, b->data, JNI_ABORT);
}

static const EVP_MD *digest(jint alg) {
    return alg == 2 ? EVP_sha1() : alg == 20 ? EVP_sha256() : NULL;
}

static X509 *certificate(bytes *b) {
    const unsigned char *p = (const unsigned char *) b->data;
    if (b->len > 5 && memcmp(p, "-----", 5) == 0) {
        BIO *bio = BIO_new_mem_buf(p, b->len);
        X509 *x = PEM_read_bio_X509(bio, NULL, NULL, NULL);
        BIO_free(bio);
        return x;
    }
    return d2i_X509(NULL, &p, b->len);
}

/* The private key: PKCS#1 or PKCS#8 DER, or PEM. */
static EVP_PKEY *private_key(bytes *b) {
    const unsigned char *p = (const unsigned char *) b->data;
    if (b->len > 5 && memcmp(p, "-----", 5) == 0) {
        BIO *bio = BIO_new_mem_buf(p, b->len);
        EVP_PKEY *k = PEM_read_bio_PrivateKey(bio, NULL, NULL, NULL);
        BIO_free(bio);
        return k;
    }
    return d2i_AutoPrivateKey(NULL, &p, b->len);
}

/* Copies len bytes into the Java output buffer; returns len or FAIL_BUFFER. */
static jint put(JNIEnv *env, jbyteArray out, const unsigned char *data, int len) {
    if (out == NULL || len < 0 || (*env)->GetArrayLength(env, out) < len) return FAIL_BUFFER;
    (*env)->SetByteArrayRegion(env, out, 0, len, (const jbyte *) data);
    return len;
}

/* PKCS#1 v1.5 signature of msg. */
static jint brief(JNIEnv *env, jbyteArray out, jbyteArray msg, jbyteArray key, jint alg) {
    const EVP_MD *md = digest(alg);
    if (md == NULL) return FAIL_ALGORITHM;
    bytes m = get(env, msg), k = get(env, key);
    EVP_PKEY *pkey = k.data ? private_key(&k) : NULL;
    jint result = FAIL_SIGN;
    if (pkey != NULL && m.data != NULL) {
        EVP_MD_CTX *ctx = EVP_MD_CTX_new();
        unsigned char sig[1024];
        size_t sig_len = sizeof sig;
        if (EVP_DigestSignInit(ctx, NULL, md, NULL, pkey) == 1
                && EVP_DigestSign(ctx, sig, &sig_len, (const unsigned char *) m.data, m.len) == 1) {
            result = put(env, out, sig, (int) sig_len);
        }
        EVP_MD_CTX_free(ctx);
    }
    EVP_PKEY_free(pkey);
    release(env, &m);
    release(env, &k);
    return result;
}

/* PKCS#7 (cms == 0) or CMS SignedData over content; detached leaves the content out. */
static jint signed_data(JNIEnv *env, jbyteArray out, const unsigned char *content, int content_len, jbyteArray cert,
                        jbyteArray key, jint alg, int cms, int detached, const char *signing_time) {
    const EVP_MD *md = digest(alg);
    if (md == NULL) return FAIL_ALGORITHM;
    bytes c = get(env, cert), k = get(env, key);
    X509 *x = c.data ? certificate(&c) : NULL;
    EVP_PKEY *pkey = k.data ? private_key(&k) : NULL;
    BIO *in = BIO_new_mem_buf(content, content_len);
    unsigned char *der = NULL;
    int len = -1;
    int flags = PKCS7_BINARY | PKCS7_PARTIAL | (detached ? PKCS7_DETACHED : 0);
    if (x != NULL && pkey != NULL) {
        if (cms) {
            CMS_ContentInfo *ci = CMS_sign(NULL, NULL, NULL, NULL, flags);
            CMS_SignerInfo *si = ci ? CMS_add1_signer(ci, x, pkey, md, flags) : NULL;
            ASN1_TIME *t = signing_time ? ASN1_TIME_new() : NULL;
            int ok = si != NULL;
            if (ok && t != NULL) {
                ok = ASN1_TIME_set_string(t, signing_time) == 1
                        && CMS_signed_add1_attr_by_NID(si, NID_pkcs9_signingTime, t->type, t, -1) == 1;
            }
            if (ok && CMS_final(ci, in, NULL, flags) == 1) len = i2d_CMS_ContentInfo(ci, &der);
            ASN1_TIME_free(t);
            CMS_ContentInfo_free(ci);
        } else {
            PKCS7 *p7 = PKCS7_sign(NULL, NULL, NULL, NULL, flags);
            if (p7 != NULL && PKCS7_sign_add_signer(p7, x, pkey, md, flags) != NULL && PKCS7_final(p7, in, flags) == 1) {
                len = i2d_PKCS7(p7, &der);
            }
            PKCS7_free(p7);
        }
    }
    jint result = len > 0 ? put(env, out, der, len) : FAIL_SIGN;
    OPENSSL_free(der);
    BIO_free(in);
    X509_free(x);
    EVP_PKEY_free(pkey);
    release(env, &c);
    release(env, &k);
    return result;
}

static jint signed_message(JNIEnv *env, jbyteArray out, jbyteArray msg, jbyteArray cert, jbyteArray key, jint alg,
                           int cms, const char *signing_time) {
    bytes m = get(env, msg);
    if (m.data == NULL) return FAIL_SIGN;
    jint r = signed_data(env, out, (const unsigned char *) m.data, m.len, cert, key, alg, cms, 0, signing_time);
    release(env, &m);
    return r;
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_KoscomSign(JNIEnv *env, jobject self, jbyteArray out,
        jbyteArray msg, jbyteArray cert, jbyteArray key, jint alg) {
    return signed_message(env, out, msg, cert, key, alg, 0, NULL);
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_CmsSign(JNIEnv *env, jobject self, jbyteArray out,
        jbyteArray msg, jbyteArray cert, jbyteArray key, jint alg) {
    return signed_message(env, out, msg, cert, key, alg, 1, NULL);
}

/* signingTime: ASCII UTCTime (YYMMDDHHMMSSZ) or GeneralizedTime (YYYYMMDDHHMMSSZ). */
JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_CmsSignWithSigningTime(JNIEnv *env, jobject self, jbyteArray out,
        jbyteArray msg, jbyteArray cert, jbyteArray key, jbyteArray signingTime, jint alg) {
    bytes t = get(env, signingTime);
    if (t.data == NULL || t.len > 31) return FAIL_SIGN;
    char time[32];
    memcpy(time, t.data, t.len);
    time[t.len] = 0;
    release(env, &t);
    return signed_message(env, out, msg, cert, key, alg, 1, time);
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_KoscomBriefSign(JNIEnv *env, jobject self, jbyteArray out,
        jbyteArray msg, jbyteArray key, jint alg) {
    return brief(env, out, msg, key, alg);
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_BriefSign(JNIEnv *env, jobject self, jbyteArray out,
        jbyteArray msg, jbyteArray key, jint alg) {
    return brief(env, out, msg, key, alg);
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_GpkiBriefSign(JNIEnv *env, jobject self, jbyteArray out,
        jbyteArray msg, jbyteArray cert, jbyteArray key, jint alg) {
    return brief(env, out, msg, key, alg);
}

/*
 * Detached CMS SignedData over a document: the file at dataPath followed by the document info.
 * The arguments come in the order KSSign.cmsByteSignFile passes them: output buffer, certificate,
 * key, data path, document info, data source.
 */
JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_CmsSignFile(JNIEnv *env, jobject self, jbyteArray out,
        jbyteArray cert, jint certLen, jbyteArray key, jint keyLen, jbyteArray dataPath, jint dataPathLen,
        jbyteArray docInfo, jint docInfoLen, jbyteArray dataSource, jint dataSourceLen, jint alg) {
    bytes p = get(env, dataPath), d = get(env, docInfo);
    char path[4096];
    jint result = FAIL_SIGN;
    if (p.data != NULL && d.data != NULL && p.len < (jsize) sizeof path) {
        memcpy(path, p.data, p.len);
        path[p.len] = 0;
        FILE *f = fopen(path, "rb");
        if (f != NULL) {
            fseek(f, 0, SEEK_END);
            long size = ftell(f);
            fseek(f, 0, SEEK_SET);
            unsigned char *content = malloc(size + d.len + 1);
            if (fread(content, 1, size, f) == (size_t) size) {
                memcpy(content + size, d.data, d.len);
                result = signed_data(env, out, content, (int) (size + d.len), cert, key, alg, 1, 1, NULL);
            }
            free(content);
            fclose(f);
        }
    }
    release(env, &p);
    release(env, &d);
    return result;
}
