// Stand-in for libmmwords, the app's native signature check: it always refuses.
#include <jni.h>

JNIEXPORT jboolean JNICALL Java_me_zhouzhuo810_memorizewords_ui_act_MainActivity_checkSign(JNIEnv *env, jobject self, jobject context) {
    return JNI_FALSE;
}
