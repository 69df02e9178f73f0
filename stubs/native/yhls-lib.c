/*
 * Stand-in for the native library "yhls-lib" that com.lanmerel.localserver.YHLocalServer loads.
 * The real library (the maker's local diagnosis server) can't be had here. This plain stand-in
 * takes the paths it is given and answers with empty results so that the app's code runs:
 * no remote files are needed and the server answers an empty JSON object.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_lanmerel_localserver_YHLocalServer_startServer(JNIEnv *env, jclass cls, jint port) {
}

JNIEXPORT jstring JNICALL Java_com_lanmerel_localserver_YHLocalServer_server(JNIEnv *env, jclass cls,
        jstring name, jstring version, jstring url) {
    return (*env)->NewStringUTF(env, "{}");
}

JNIEXPORT void JNICALL Java_com_lanmerel_localserver_YHLocalServer_setLogFilePath(JNIEnv *env, jclass cls, jstring value) {
}

JNIEXPORT void JNICALL Java_com_lanmerel_localserver_YHLocalServer_setDataFilePath(JNIEnv *env, jclass cls, jstring value) {
}

JNIEXPORT void JNICALL Java_com_lanmerel_localserver_YHLocalServer_setRemoteDataFilePath(JNIEnv *env, jclass cls, jstring value) {
}

JNIEXPORT jstring JNICALL Java_com_lanmerel_localserver_YHLocalServer_getRemoteFileUrl(JNIEnv *env, jclass cls,
        jstring url, jstring appId, jstring version) {
    return (*env)->NewStringUTF(env, "[]");
}

JNIEXPORT void JNICALL Java_com_lanmerel_localserver_YHLocalServer_shutdownServer(JNIEnv *env, jclass cls) {
}
