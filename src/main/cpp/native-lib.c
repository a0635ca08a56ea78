/* The server address parts that ApiClient joins: "https://" + subdomain + name + domain + route.
 * The values are build settings (pom properties api.*) passed by build.sh as -D. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_welvatra_api_ApiClient_getSubdomain(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, API_SUBDOMAIN);
}

JNIEXPORT jstring JNICALL Java_com_welvatra_api_ApiClient_getName(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, API_NAME);
}

JNIEXPORT jstring JNICALL Java_com_welvatra_api_ApiClient_getDomain(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, API_DOMAIN);
}

JNIEXPORT jstring JNICALL Java_com_welvatra_api_ApiClient_getRoute(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, API_ROUTE);
}
