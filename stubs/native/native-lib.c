/*
 * Stand-in for the project's native library: the real decrept decodes the hidden key and IV
 * strings. This one decodes nothing: it hands back the bytes it was given as the string.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL Java_com_dallania_sdkbridge_util_CreptUtil_decrept(
        JNIEnv *env, jobject self, jbyteArray str, jint len, jbyteArray pwd, jint pwdLen) {
    char *text = calloc((size_t) len + 1, 1);
    (*env)->GetByteArrayRegion(env, str, 0, len, (jbyte *) text);
    jstring result = (*env)->NewStringUTF(env, text);
    free(text);
    return result;
}
