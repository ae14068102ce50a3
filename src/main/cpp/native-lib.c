/* The native library that MainActivity loads in its static block. It declares no native method:
   it only tells the VM which JNI version it needs. */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    return JNI_VERSION_1_6;
}
