/* The project's own native library "appconsts", loaded by tw.ralvaza.wcp.AppConsts. It holds no key. */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_tw_ralvaza_wcp_AppConsts_getAppLicenseKey(JNIEnv *env, jclass cls)
{
    return (*env)->NewStringUTF(env, "");
}
