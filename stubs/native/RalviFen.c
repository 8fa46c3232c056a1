/*
 * Stand-in for the key-management client library RalviFen (KmiApi's natives), which can't be had
 * here. It talks to the key-management stand-in server (stubs/java/stubs/kms/KmsServer.java) over
 * TCP: "GET <id>\n" is answered by "OK <issuer>\t<dn>\t<certLen>\t<keyLen>\n" and the two files.
 * It writes signCert.der and signPri.key to <external storage>/NPKI/<issuer>/USER/<dn>/, where the
 * PKI library's certificate loader looks, and deletes them again on LocalDelKeyAndCert.
 * Setting: the Java system property kms.host is the address connected to in place of the one the
 * app passes (it points the fixed KMS address at this machine); without it nothing is connected.
 */
#include <jni.h>
#include <arpa/inet.h>
#include <errno.h>
#include <netdb.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <unistd.h>

static int kms_socket = -1;
static const char *ISSUERS[] = {"KISA", "yessign", "SignKorea", "KICA", "CrossCert", "TradeSign", "NCASign"};

/* Copies a Java string's UTF-8 into buf; returns 0 when it is null. */
static int utf(JNIEnv *env, jstring s, char *buf, size_t size) {
    if (s == NULL) return 0;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(buf, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return 1;
}

static int property(JNIEnv *env, const char *name, char *buf, size_t size) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
    return utf(env, value, buf, size);
}

/* The phone's external storage root, as android.os.Environment gives it. */
static int storage_root(JNIEnv *env, char *buf, size_t size) {
    jclass environment = (*env)->FindClass(env, "android/os/Environment");
    if (environment == NULL) return 0;
    jmethodID dir = (*env)->GetStaticMethodID(env, environment, "getExternalStorageDirectory", "()Ljava/io/File;");
    jobject file = (*env)->CallStaticObjectMethod(env, environment, dir);
    jmethodID path = (*env)->GetMethodID(env, (*env)->FindClass(env, "java/io/File"), "getPath", "()Ljava/lang/String;");
    return utf(env, (jstring) (*env)->CallObjectMethod(env, file, path), buf, size);
}

static void make_dirs(const char *path) {
    char tmp[4096];
    snprintf(tmp, sizeof tmp, "%s", path);
    for (char *p = tmp + 1; *p; p++) {
        if (*p == '/') { *p = 0; mkdir(tmp, 0700); *p = '/'; }
    }
    mkdir(tmp, 0700);
}

static int read_full(int fd, char *buf, size_t len) {
    size_t got = 0;
    while (got < len) {
        ssize_t n = read(fd, buf + got, len - got);
        if (n <= 0) return -1;
        got += (size_t) n;
    }
    return 0;
}

static int write_file(const char *dir, const char *name, const char *data, size_t len) {
    char path[4200];
    snprintf(path, sizeof path, "%s/%s", dir, name);
    FILE *f = fopen(path, "wb");
    if (f == NULL) return -1;
    size_t n = fwrite(data, 1, len, f);
    fclose(f);
    return n == len ? 0 : -1;
}

JNIEXPORT jboolean JNICALL Java_com_ralviFen_KmiApi_kmsConnect(JNIEnv *env, jobject self, jstring ip, jint port) {
    char host[256], service[16];
    if (!property(env, "kms.host", host, sizeof host)) return JNI_FALSE;
    snprintf(service, sizeof service, "%d", (int) port);
    struct addrinfo hints = {0}, *found;
    hints.ai_socktype = SOCK_STREAM;
    if (getaddrinfo(host, service, &hints, &found) != 0) return JNI_FALSE;
    int fd = socket(found->ai_family, SOCK_STREAM, 0);
    struct timeval timeout = {5, 0};
    setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &timeout, sizeof timeout);
    setsockopt(fd, SOL_SOCKET, SO_SNDTIMEO, &timeout, sizeof timeout);
    int ok = connect(fd, found->ai_addr, found->ai_addrlen) == 0;
    freeaddrinfo(found);
    if (!ok) { close(fd); return JNI_FALSE; }
    kms_socket = fd;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_ralviFen_KmiApi_kmsDisconnect(JNIEnv *env, jobject self) {
    if (kms_socket >= 0) close(kms_socket);
    kms_socket = -1;
    return JNI_TRUE;
}

/* Downloads the user's certificate and key into local storage and returns its subject DN, or null. */
JNIEXPORT jstring JNICALL Java_com_ralviFen_KmiApi_GetKeyAndCert(JNIEnv *env, jobject self, jstring id) {
    char user[256], request[300], header[2048], root[1024], dir[2048];
    if (kms_socket < 0 || !utf(env, id, user, sizeof user) || !storage_root(env, root, sizeof root)) return NULL;
    snprintf(request, sizeof request, "GET %s\n", user);
    if (write(kms_socket, request, strlen(request)) < 0) return NULL;
    size_t n = 0;
    while (n < sizeof header - 1 && read(kms_socket, header + n, 1) == 1 && header[n] != '\n') n++;
    header[n] = 0;
    if (strncmp(header, "OK ", 3) != 0) return NULL;
    char *issuer = header + 3, *dn = strchr(issuer, '\t');
    if (dn == NULL) return NULL;
    *dn++ = 0;
    char *lengths = strchr(dn, '\t');
    if (lengths == NULL) return NULL;
    *lengths++ = 0;
    long cert_len = strtol(lengths, &lengths, 10), key_len = strtol(lengths, NULL, 10);
    if (cert_len <= 0 || key_len <= 0 || cert_len > 1 << 20 || key_len > 1 << 20) return NULL;
    char *cert = malloc(cert_len), *key = malloc(key_len);
    jstring result = NULL;
    if (read_full(kms_socket, cert, cert_len) == 0 && read_full(kms_socket, key, key_len) == 0) {
        snprintf(dir, sizeof dir, "%s/NPKI/%s/USER/%s", root, issuer, dn);
        make_dirs(dir);
        if (write_file(dir, "signCert.der", cert, cert_len) == 0 && write_file(dir, "signPri.key", key, key_len) == 0) {
            result = (*env)->NewStringUTF(env, dn);
        }
    }
    free(cert);
    free(key);
    return result;
}

/* Removes the certificate and key stored under the given subject DN. */
JNIEXPORT jboolean JNICALL Java_com_ralviFen_KmiApi_LocalDelKeyAndCert(JNIEnv *env, jobject self, jstring id) {
    char dn[1024], root[1024], path[4096];
    if (!utf(env, id, dn, sizeof dn) || !storage_root(env, root, sizeof root) || strchr(dn, '/') != NULL) return JNI_FALSE;
    jboolean removed = JNI_FALSE;
    for (size_t i = 0; i < sizeof ISSUERS / sizeof *ISSUERS; i++) {
        snprintf(path, sizeof path, "%s/NPKI/%s/USER/%s/signCert.der", root, ISSUERS[i], dn);
        if (unlink(path) == 0) removed = JNI_TRUE;
        snprintf(path, sizeof path, "%s/NPKI/%s/USER/%s/signPri.key", root, ISSUERS[i], dn);
        unlink(path);
        snprintf(path, sizeof path, "%s/NPKI/%s/USER/%s", root, ISSUERS[i], dn);
        rmdir(path);
    }
    return removed;
}
