/*
 * Stand-in for the vendor's native library ObmedorUtility, which can't be had here.
 * It holds only doData, the one native method that JNILIB calls: it sends nothing,
 * prints one line naming the report it was given to System.out, and returns 0.
 */
#include <jni.h>
#include <stdio.h>

static const char *action_name(jint action)
{
	switch (action) {
	case 0: return "install";
	case 1: return "run";
	case 2: return "ontime";
	default: return "unknown";
	}
}

JNIEXPORT jint JNICALL Java_com_obmedor_Utility_JNILIB_doData(JNIEnv *env, jclass cls,
		jobject context, jstring oem, jstring soft, jint app_ver, jint sdk_ver, jint action)
{
	const char *oem_id = (*env)->GetStringUTFChars(env, oem, NULL);
	const char *soft_id = (*env)->GetStringUTFChars(env, soft, NULL);
	char line[512];
	snprintf(line, sizeof line, "ObmedorUtility report: action=%s oemid=%s softid=%s app_ver=%d sdk_ver=%d",
			action_name(action), oem_id, soft_id, (int) app_ver, (int) sdk_ver);
	(*env)->ReleaseStringUTFChars(env, oem, oem_id);
	(*env)->ReleaseStringUTFChars(env, soft, soft_id);

	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID outField = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject out = (*env)->GetStaticObjectField(env, system, outField);
	jclass printStream = (*env)->GetObjectClass(env, out);
	jmethodID println = (*env)->GetMethodID(env, printStream, "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, out, println, (*env)->NewStringUTF(env, line));
	return 0;
}
