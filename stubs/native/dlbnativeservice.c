/*
 * Stand-in for the device's native library dlbnativeservice, behind DolbyNativeService. The real
 * library hooks the audio engine; here the engine stand-in (stubs/engine) calls
 * DolbyNativeService.postEventFromNative itself, so setup and teardown only record the state.
 */
#include <jni.h>

static int started;

JNIEXPORT void JNICALL
Java_com_talletia_adapt_dolby_1service_DolbyNativeService_native_1setup(JNIEnv *env, jobject thiz)
{
    started = 1;
}

JNIEXPORT void JNICALL
Java_com_talletia_adapt_dolby_1service_DolbyNativeService_native_1finalize(JNIEnv *env, jobject thiz)
{
    started = 0;
}
