/*
 * Stand-in for the game's native library (the engine's .so). It implements every native method
 * of the project's Java side and hands each call to
 * com.GHL.NativeCalls.record(name, first, second), so that tests and the start can read what
 * the native side received.
 */
#include <jni.h>
#include <stdio.h>

static void record(JNIEnv *env, const char *name, jstring first, jstring second) {
    jclass cls = (*env)->FindClass(env, "com/GHL/NativeCalls");
    if (cls == NULL) return;
    jmethodID record_method = (*env)->GetStaticMethodID(env, cls, "record",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    if (record_method == NULL) return;
    (*env)->CallStaticVoidMethod(env, cls, record_method, (*env)->NewStringUTF(env, name), first, second);
}

static void record_long(JNIEnv *env, const char *name, jlong value) {
    char text[32];
    snprintf(text, sizeof text, "%lld", (long long) value);
    record(env, name, (*env)->NewStringUTF(env, text), NULL);
}

JNIEXPORT void JNICALL Java_com_jalsatix_PlatformExtension_nativeResponse(
        JNIEnv *env, jclass cls, jstring key, jstring value) {
    record(env, "nativeResponse", key, value);
}

JNIEXPORT void JNICALL Java_com_sellevan_common_AsyncPopup_onAlertDialogCancel(
        JNIEnv *env, jclass cls, jlong delegate) {
    record_long(env, "onAlertDialogCancel", delegate);
}

JNIEXPORT void JNICALL Java_com_sellevan_common_AsyncPopup_onAlertDialogCancel2(
        JNIEnv *env, jclass cls, jlong delegate) {
    record_long(env, "onAlertDialogCancel2", delegate);
}

JNIEXPORT void JNICALL Java_com_sellevan_common_AsyncPopup_onAlertDialogClose(
        JNIEnv *env, jclass cls, jlong delegate) {
    record_long(env, "onAlertDialogClose", delegate);
}

JNIEXPORT void JNICALL Java_com_sellevan_common_GPActivity_onShowAppReviewFailed(
        JNIEnv *env, jclass cls, jlong delegate) {
    record_long(env, "onShowAppReviewFailed", delegate);
}
