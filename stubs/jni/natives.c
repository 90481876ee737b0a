/*
 * Stand-in for the native game (cocos2d-x engine and game code, libcocos2d.so): every native
 * method of com.rentevo.nexus2.Natives and org.rentevo.CCGXNative.CCGXNative prints its name and
 * arguments on one line, through Java's System.out so that the JVM's own output carries it, and returns
 * a plain value.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static __thread char line[1024];
static __thread size_t used;

/* Appends to the line being built. */
static void out(const char *fmt, ...)
{
	va_list ap;
	va_start(ap, fmt);
	int n = vsnprintf(line + used, sizeof line - used, fmt, ap);
	va_end(ap);
	if (n > 0)
		used = used + n < sizeof line ? used + n : sizeof line - 1;
}

/* Prints the line with System.out.println and starts a new one. */
static void end_line(JNIEnv *env)
{
	jclass system = (*env)->FindClass(env, "java/lang/System");
	jfieldID field = (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;");
	jobject stream = (*env)->GetStaticObjectField(env, system, field);
	jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, stream), "println", "(Ljava/lang/String;)V");
	(*env)->CallVoidMethod(env, stream, println, (*env)->NewStringUTF(env, line));
	used = 0;
	line[0] = 0;
}

static void print_jstring(JNIEnv *env, jstring s)
{
	if (s == NULL) {
		out("null");
		return;
	}
	const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
	if (chars == NULL) {
		out("?");
		return;
	}
	out("\"%s\"", chars);
	(*env)->ReleaseStringUTFChars(env, s, chars);
}

#define LINE_END() end_line(env)

/* com.rentevo.nexus2.Natives */

JNIEXPORT void JNICALL Java_com_rentevo_nexus2_Natives_handleCletEvent(JNIEnv *env, jclass cls, jint msgId, jint p1, jint p2, jint p3)
{
	out("[native] handleCletEvent(%d, %d, %d, %d)", msgId, p1, p2, p3);
	LINE_END();
}

JNIEXPORT void JNICALL Java_com_rentevo_nexus2_Natives_InitializeJNIGlobalRef(JNIEnv *env, jclass cls)
{
	out("[native] InitializeJNIGlobalRef()");
	LINE_END();
}

JNIEXPORT void JNICALL Java_com_rentevo_nexus2_Natives_SetCletStarted(JNIEnv *env, jclass cls, jboolean value)
{
	out("[native] SetCletStarted(%s)", value ? "true" : "false");
	LINE_END();
}

JNIEXPORT void JNICALL Java_com_rentevo_nexus2_Natives_NativeIsNexusOne(JNIEnv *env, jclass cls, jboolean value)
{
	out("[native] NativeIsNexusOne(%s)", value ? "true" : "false");
	LINE_END();
}

JNIEXPORT void JNICALL Java_com_rentevo_nexus2_Natives_NativeInitDeviceInfo(JNIEnv *env, jclass cls, jint w, jint h)
{
	out("[native] NativeInitDeviceInfo(%d, %d)", w, h);
	LINE_END();
}

JNIEXPORT void JNICALL Java_com_rentevo_nexus2_Natives_NativeInitWithBufferSize(JNIEnv *env, jclass cls, jint w, jint h)
{
	out("[native] NativeInitWithBufferSize(%d, %d)", w, h);
	LINE_END();
}

JNIEXPORT void JNICALL Java_com_rentevo_nexus2_Natives_NativeRender(JNIEnv *env, jclass cls)
{
	out("[native] NativeRender()");
	LINE_END();
}

JNIEXPORT jint JNICALL Java_com_rentevo_nexus2_Natives_NativeUnLockItem(JNIEnv *env, jclass cls, jint code, jint buyCnt)
{
	out("[native] NativeUnLockItem(%d, %d)", code, buyCnt);
	LINE_END();
	return 0;
}

JNIEXPORT void JNICALL Java_com_rentevo_nexus2_Natives_NativeGetPlayerName(JNIEnv *env, jclass cls, jstring name)
{
	out("[native] NativeGetPlayerName(");
	print_jstring(env, name);
	out(")");
	LINE_END();
}

JNIEXPORT void JNICALL Java_com_rentevo_nexus2_Natives_NativeHandleInAppBiiling(JNIEnv *env, jclass cls, jstring productId, jint sequence, jint result)
{
	out("[native] NativeHandleInAppBiiling(");
	print_jstring(env, productId);
	out(", %d, %d)", sequence, result);
	LINE_END();
}

JNIEXPORT jstring JNICALL Java_com_rentevo_nexus2_Natives_NativeGetPublicKey(JNIEnv *env, jclass cls)
{
	out("[native] NativeGetPublicKey()");
	LINE_END();
	/* placeholder: no real key */
	return (*env)->NewStringUTF(env, "");
}

JNIEXPORT void JNICALL Java_com_rentevo_nexus2_Natives_NativeDestroyClet(JNIEnv *env, jclass cls)
{
	out("[native] NativeDestroyClet()");
	LINE_END();
}

JNIEXPORT void JNICALL Java_com_rentevo_nexus2_Natives_NativeResize(JNIEnv *env, jclass cls, jint w, jint h)
{
	out("[native] NativeResize(%d, %d)", w, h);
	LINE_END();
}

JNIEXPORT void JNICALL Java_com_rentevo_nexus2_Natives_NativeResponseIAP(JNIEnv *env, jclass cls, jstring productId, jint result)
{
	out("[native] NativeResponseIAP(");
	print_jstring(env, productId);
	out(", %d)", result);
	LINE_END();
}

JNIEXPORT void JNICALL Java_com_rentevo_nexus2_Natives_NativeAsyncTimerCallBack(JNIEnv *env, jclass cls, jint timerIndex)
{
	out("[native] NativeAsyncTimerCallBack(%d)", timerIndex);
	LINE_END();
}

JNIEXPORT void JNICALL Java_com_rentevo_nexus2_Natives_NativeAsyncTimerCallBackTimeStemp(JNIEnv *env, jclass cls, jint timerIndex, jint timeStemp)
{
	out("[native] NativeAsyncTimerCallBackTimeStemp(%d, %d)", timerIndex, timeStemp);
	LINE_END();
}

JNIEXPORT void JNICALL Java_com_rentevo_nexus2_Natives_NativePauseClet(JNIEnv *env, jclass cls)
{
	out("[native] NativePauseClet()");
	LINE_END();
}

JNIEXPORT void JNICALL Java_com_rentevo_nexus2_Natives_NativeResumeClet(JNIEnv *env, jclass cls)
{
	out("[native] NativeResumeClet()");
	LINE_END();
}

JNIEXPORT void JNICALL Java_com_rentevo_nexus2_Natives_NativeNetTimeOut(JNIEnv *env, jclass cls)
{
	out("[native] NativeNetTimeOut()");
	LINE_END();
}

/* org.rentevo.CCGXNative.CCGXNative */

JNIEXPORT void JNICALL Java_org_rentevo_CCGXNative_CCGXNative_ccgxInitializeJNI(JNIEnv *env, jclass cls)
{
	out("[native] ccgxInitializeJNI()");
	LINE_END();
}

JNIEXPORT void JNICALL Java_org_rentevo_CCGXNative_CCGXNative_ccgxNativeOnTouchBegin(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y)
{
	out("[native] ccgxNativeOnTouchBegin(%d, %.1f, %.1f)", id, x, y);
	LINE_END();
}

JNIEXPORT void JNICALL Java_org_rentevo_CCGXNative_CCGXNative_ccgxNativeOnTouchMove(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y)
{
	out("[native] ccgxNativeOnTouchMove(%d, %.1f, %.1f)", id, x, y);
	LINE_END();
}

JNIEXPORT void JNICALL Java_org_rentevo_CCGXNative_CCGXNative_ccgxNativeOnTouchEnd(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y)
{
	out("[native] ccgxNativeOnTouchEnd(%d, %.1f, %.1f)", id, x, y);
	LINE_END();
}

JNIEXPORT void JNICALL Java_org_rentevo_CCGXNative_CCGXNative_ccgxNativeOnTouchCancel(JNIEnv *env, jclass cls, jint id, jfloat x, jfloat y)
{
	out("[native] ccgxNativeOnTouchCancel(%d, %.1f, %.1f)", id, x, y);
	LINE_END();
}

JNIEXPORT void JNICALL Java_org_rentevo_CCGXNative_CCGXNative_ccgxNativeHandleCletEvent(JNIEnv *env, jclass cls, jint evt, jint val, jint pause)
{
	out("[native] ccgxNativeHandleCletEvent(%d, %d, %d)", evt, val, pause);
	LINE_END();
}

JNIEXPORT jintArray JNICALL Java_org_rentevo_CCGXNative_CCGXNative_ccgxNativeGetEGLConfiguration(JNIEnv *env, jclass cls)
{
	/* r, g, b, a, depth, stencil */
	static const jint conf[6] = { 5, 6, 5, 0, 16, 8 };

	out("[native] ccgxNativeGetEGLConfiguration()");
	LINE_END();
	jintArray result = (*env)->NewIntArray(env, 6);
	if (result != NULL)
		(*env)->SetIntArrayRegion(env, result, 0, 6, conf);
	return result;
}

JNIEXPORT jboolean JNICALL Java_org_rentevo_CCGXNative_CCGXNative_ccgxCheckLoadedGameLibrary(JNIEnv *env, jclass cls)
{
	out("[native] ccgxCheckLoadedGameLibrary()");
	LINE_END();
	return JNI_TRUE;
}
