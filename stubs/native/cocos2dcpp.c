/* Stand-in for the native Cocos2d-x game (libcocos2dcpp.so): the natives that SdkJniHelper calls
 * print their name and arguments through System.out, so that what the game receives can be read. */
#include <jni.h>
#include <stdio.h>
#include <string.h>

static void print(JNIEnv *env, const char *name, int argc, jstring *argv) {
  char line[4096];
  snprintf(line, sizeof line, "%s(", name);
  for (int i = 0; i < argc; i++) {
    const char *arg = argv[i] ? (*env)->GetStringUTFChars(env, argv[i], NULL) : NULL;
    if (i) strncat(line, ", ", sizeof line - strlen(line) - 1);
    strncat(line, arg ? arg : "null", sizeof line - strlen(line) - 1);
    if (arg) (*env)->ReleaseStringUTFChars(env, argv[i], arg);
  }
  strncat(line, ")", sizeof line - strlen(line) - 1);
  jclass system = (*env)->FindClass(env, "java/lang/System");
  jobject out = (*env)->GetStaticObjectField(env, system,
      (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
  jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out), "println", "(Ljava/lang/String;)V");
  (*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
}

JNIEXPORT void JNICALL Java_com_zalbefen_sdk_helper_SdkJniHelper_loginResult(
    JNIEnv *env, jclass clazz, jstring channelId, jstring uid, jstring username, jstring token) {
  jstring args[] = {channelId, uid, username, token};
  print(env, "loginResult", 4, args);
}

JNIEXPORT void JNICALL Java_com_zalbefen_sdk_helper_SdkJniHelper_payResult(JNIEnv *env, jclass clazz, jstring value) {
  print(env, "payResult", 1, &value);
}

JNIEXPORT void JNICALL Java_com_zalbefen_sdk_helper_SdkJniHelper_goToTitle(JNIEnv *env, jclass clazz) {
  print(env, "goToTitle", 0, NULL);
}

JNIEXPORT void JNICALL Java_com_zalbefen_sdk_helper_SdkJniHelper_exitApp(JNIEnv *env, jclass clazz) {
  print(env, "exitApp", 0, NULL);
}
