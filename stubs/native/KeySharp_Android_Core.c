/*
 * Stand-in for the PKI library's native core (KeySharp_Android_Core, KSNative's natives), which
 * can't be had here. The signing natives hand the work on to OpenSSL: PKCS#7 or CMS SignedData over
 * the message with the given certificate and key (DER, or PEM), or a bare PKCS#1 signature for the
 * brief forms, with SHA-1 or SHA-256 as the Java side chose (2 = sha1RSA, 20 = sha256RSA). The
 * callers pass the output buffer first: the result goes there and its length is returned; a
 * negative value is a failure. Also: the certificate-copy key derivation (icrpcore/icrpcore2), the
 * QR data decryption, chain verification, PKCS#10 requests and the VID envelope. Uses openssl
 * (libcrypto).
 */
#include <jni.h>
#include <openssl/cms.h>
#include <openssl/evp.h>
#include <openssl/pem.h>
#include <openssl/pkcs7.h>
#include <openssl/rsa.h>
#include <openssl/sha.h>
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

/* Fills out with the SHA-256 of label || data, cut to len bytes (at most 32). */
static void derive(const char *label, const jbyte *data, jsize data_len, unsigned char *out, int len) {
    unsigned char hash[SHA256_DIGEST_LENGTH];
    EVP_MD_CTX *ctx = EVP_MD_CTX_new();
    EVP_DigestInit_ex(ctx, EVP_sha256(), NULL);
    EVP_DigestUpdate(ctx, label, strlen(label));
    EVP_DigestUpdate(ctx, data, data_len);
    EVP_DigestFinal_ex(ctx, hash, NULL);
    EVP_MD_CTX_free(ctx);
    memcpy(out, hash, len);
}

/*
 * The certificate-copy index (20 bytes), SEED key and IV (16 bytes each) from the 12-digit number,
 * the same on the exporting and the importing side. Arguments as the toolkit passes them:
 * index, key, iv (all out), number, its length.
 */
static jint icrp(JNIEnv *env, const char *version, jbyteArray index, jbyteArray key, jbyteArray iv, jbyteArray number, jint len) {
    bytes n = get(env, number);
    if (n.data == NULL || len != 12 || n.len < len) { release(env, &n); return -1; }
    char label[32];
    unsigned char out[32];
    snprintf(label, sizeof label, "%s-index:", version);
    derive(label, n.data, len, out, 20);
    (*env)->SetByteArrayRegion(env, index, 0, 20, (jbyte *) out);
    snprintf(label, sizeof label, "%s-key:", version);
    derive(label, n.data, len, out, 16);
    (*env)->SetByteArrayRegion(env, key, 0, 16, (jbyte *) out);
    snprintf(label, sizeof label, "%s-iv:", version);
    derive(label, n.data, len, out, 16);
    (*env)->SetByteArrayRegion(env, iv, 0, 16, (jbyte *) out);
    release(env, &n);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_icrpcore(JNIEnv *env, jobject self, jbyteArray index, jbyteArray key,
        jbyteArray iv, jbyteArray number, jint len) {
    return icrp(env, "icrp1", index, key, iv, number, len);
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_icrpcore2(JNIEnv *env, jobject self, jbyteArray index, jbyteArray key,
        jbyteArray iv, jbyteArray number, jint len) {
    return icrp(env, "icrp2", index, key, iv, number, len);
}

/*
 * The QR code's data: a 16-byte IV, then AES-128-CBC (PKCS#7 padding) under the QR relay's key,
 * SHA-256("QR relay")[0..16]. Arguments as QRRelay passes them: plain (out), data, its length.
 */
JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_qrdecrypt(JNIEnv *env, jobject self, jbyteArray plain, jbyteArray data, jint len) {
    bytes d = get(env, data);
    jint result = -1;
    if (d.data != NULL && len > 16 && len <= d.len) {
        unsigned char key[16], *out = malloc(len);
        int n = 0, tail = 0;
        derive("QR relay", (const jbyte *) "", 0, key, 16);
        EVP_CIPHER_CTX *ctx = EVP_CIPHER_CTX_new();
        if (EVP_DecryptInit_ex(ctx, EVP_aes_128_cbc(), NULL, key, (unsigned char *) d.data) == 1
                && EVP_DecryptUpdate(ctx, out, &n, (unsigned char *) d.data + 16, len - 16) == 1
                && EVP_DecryptFinal_ex(ctx, out + n, &tail) == 1) {
            result = put(env, plain, out, n + tail);
        }
        EVP_CIPHER_CTX_free(ctx);
        free(out);
    }
    release(env, &d);
    return result;
}

/* 0 when cert is signed by caCert's key, -1 when not, -3 for a missing or unreadable certificate. */
JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_KSVerifyChain(JNIEnv *env, jobject self, jbyteArray cert, jint certLen,
        jbyteArray caCert, jint caLen) {
    if (cert == NULL || caCert == NULL) return -3;
    bytes c = get(env, cert), a = get(env, caCert);
    X509 *x = certificate(&c), *ca = certificate(&a);
    jint result = x == NULL || ca == NULL ? -3 : X509_verify(x, X509_get0_pubkey(ca)) == 1 ? 0 : -1;
    X509_free(x);
    X509_free(ca);
    release(env, &c);
    release(env, &a);
    return result;
}

static void add_name(JNIEnv *env, X509_NAME *name, const char *field, jstring value) {
    if (value == NULL) return;
    const char *v = (*env)->GetStringUTFChars(env, value, NULL);
    if (*v) X509_NAME_add_entry_by_txt(name, field, MBSTRING_UTF8, (const unsigned char *) v, -1, -1, 0);
    (*env)->ReleaseStringUTFChars(env, value, v);
}

/*
 * A new RSA key of keySize bits and a PKCS#10 request for it (subject CN = name, OU = department,
 * emailAddress = email), signed with SHA-256. Returns {status, request length, key length}; the
 * request and the key (PKCS#1 DER) go into the two buffers.
 */
JNIEXPORT jintArray JNICALL Java_com_selvetra_ks_KSNative_PKCS10CertReq(JNIEnv *env, jobject self, jbyteArray reqOut, jint reqFlag,
        jbyteArray keyOut, jint keyFlag, jstring name, jstring tel, jstring javaKey, jstring email, jstring department,
        jstring juminNo, jint keySize) {
    jint r[3] = {-1, 0, 0};
    EVP_PKEY *pkey = EVP_RSA_gen(keySize);
    X509_REQ *req = X509_REQ_new();
    unsigned char *req_der = NULL, *key_der = NULL;
    if (pkey != NULL && req != NULL) {
        X509_NAME *subject = X509_REQ_get_subject_name(req);
        add_name(env, subject, "CN", name);
        add_name(env, subject, "OU", department);
        add_name(env, subject, "emailAddress", email);
        X509_REQ_set_version(req, 0);
        X509_REQ_set_pubkey(req, pkey);
        if (X509_REQ_sign(req, pkey, EVP_sha256()) > 0) {
            int req_len = i2d_X509_REQ(req, &req_der), key_len = i2d_PrivateKey(pkey, &key_der);
            if (req_len > 0 && key_len > 0 && put(env, reqOut, req_der, req_len) == req_len
                    && put(env, keyOut, key_der, key_len) == key_len) {
                r[0] = 0;
                r[1] = req_len;
                r[2] = key_len;
            }
        }
    }
    OPENSSL_free(req_der);
    OPENSSL_free(key_der);
    X509_REQ_free(req);
    EVP_PKEY_free(pkey);
    jintArray out = (*env)->NewIntArray(env, 3);
    (*env)->SetIntArrayRegion(env, out, 0, 3, r);
    return out;
}

/* Appends a DER tag and length to buf at *at. */
static void der_header(unsigned char *buf, int *at, int tag, int len) {
    buf[(*at)++] = (unsigned char) tag;
    if (len < 0x80) {
        buf[(*at)++] = (unsigned char) len;
    } else {
        buf[(*at)++] = 0x82;
        buf[(*at)++] = (unsigned char) (len >> 8);
        buf[(*at)++] = (unsigned char) len;
    }
}

/*
 * The VID envelope: CMS EnvelopedData (AES-128-CBC) for the target certificate, holding
 * SEQUENCE { PrintableString idn (when given), BIT STRING random }.
 */
static jint envelope(JNIEnv *env, jbyteArray out, jbyteArray idn, jint idnLen, jbyteArray random, jint randomLen,
                     jbyteArray target, jint targetLen) {
    bytes i = get(env, idn), r = get(env, random), t = get(env, target);
    jint result = -1;
    X509 *x = t.data ? certificate(&t) : NULL;
    if (x != NULL && r.data != NULL && randomLen <= r.len && randomLen < 4000 && (idn == NULL || idnLen <= i.len) && idnLen < 4000) {
        unsigned char *content = malloc(16 + idnLen + randomLen);
        int inner = (idn ? (idnLen < 0x80 ? 2 : 4) + idnLen : 0) + (randomLen + 1 < 0x80 ? 2 : 4) + randomLen + 1, at = 0;
        der_header(content, &at, 0x30, inner);
        if (idn != NULL) {
            der_header(content, &at, 0x13, idnLen);
            memcpy(content + at, i.data, idnLen);
            at += idnLen;
        }
        der_header(content, &at, 0x03, randomLen + 1);
        content[at++] = 0;
        memcpy(content + at, r.data, randomLen);
        at += randomLen;
        BIO *in = BIO_new_mem_buf(content, at);
        STACK_OF(X509) *certs = sk_X509_new_null();
        sk_X509_push(certs, x);
        CMS_ContentInfo *cms = CMS_encrypt(certs, in, EVP_aes_128_cbc(), CMS_BINARY);
        unsigned char *der = NULL;
        int len = cms ? i2d_CMS_ContentInfo(cms, &der) : -1;
        result = len > 0 ? put(env, out, der, len) : -1;
        OPENSSL_free(der);
        CMS_ContentInfo_free(cms);
        sk_X509_free(certs);
        BIO_free(in);
        free(content);
    }
    X509_free(x);
    release(env, &i);
    release(env, &r);
    release(env, &t);
    return result;
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_EnvIDNandRandom(JNIEnv *env, jobject self, jbyteArray out, jbyteArray idn,
        jint idnLen, jbyteArray random, jint randomLen, jbyteArray target, jint targetLen) {
    if (idn == NULL) return -1;
    return envelope(env, out, idn, idnLen, random, randomLen, target, targetLen);
}

JNIEXPORT jint JNICALL Java_com_selvetra_ks_KSNative_EnvIDNandRandomWhitoutIDN(JNIEnv *env, jobject self, jbyteArray out,
        jbyteArray random, jint randomLen, jbyteArray target, jint targetLen) {
    return envelope(env, out, NULL, 0, random, randomLen, target, targetLen);
}
