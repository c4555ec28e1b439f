/*
 * Stand-in for libsprt, the game's native engine, which is not rebuilt here. It has one JNI
 * function for each native method of com.zaldarix.sprt.JNILib and only logs the call with its
 * arguments, one line each, on stderr; when the environment variable SPRT_LOG names a file, the
 * line is appended there too, so that tests can read what the engine was told.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>

static void say(const char *fmt, ...)
{
    va_list ap;
    const char *path = getenv("SPRT_LOG");
    va_start(ap, fmt);
    fprintf(stderr, "sprt: ");
    vfprintf(stderr, fmt, ap);
    fprintf(stderr, "\n");
    va_end(ap);
    if (path) {
        FILE *f = fopen(path, "a");
        if (f) {
            va_start(ap, fmt);
            vfprintf(f, fmt, ap);
            fprintf(f, "\n");
            va_end(ap);
            fclose(f);
        }
    }
}

/* A Java string as C text for the log; str(NULL) is "null". Freed by the caller with done(). */
static const char *str(JNIEnv *env, jstring s)
{
    return s ? (*env)->GetStringUTFChars(env, s, NULL) : "null";
}

static void done(JNIEnv *env, jstring s, const char *c)
{
    if (s) (*env)->ReleaseStringUTFChars(env, s, c);
}

#define F(name) JNIEXPORT void JNICALL Java_com_zaldarix_sprt_JNILib_##name
#define B(name) JNIEXPORT jboolean JNICALL Java_com_zaldarix_sprt_JNILib_##name
#define XYZ(name) F(name)(JNIEnv *env, jclass c, jfloat x, jfloat y, jfloat z) \
    { say(#name " %g %g %g", x, y, z); }
#define TOUCH(name) F(name)(JNIEnv *env, jclass c, jint id, jfloat x, jfloat y) \
    { say(#name " %d %g %g", id, x, y); }
#define FLAG(name) F(name)(JNIEnv *env, jclass c, jboolean b) \
    { say(#name " %s", b ? "true" : "false"); }
#define NONE(name) F(name)(JNIEnv *env, jclass c) { say(#name); }

NONE(step)
NONE(errorClear)
NONE(gameRestart)
NONE(onPause)
NONE(onMemWarn)
TOUCH(onTouchBegan)
TOUCH(onTouchMove)
TOUCH(onTouchEnded)
XYZ(onSensorAccel)
XYZ(onSensorRot)
XYZ(onSensorGra)
XYZ(onSensorGauss)
XYZ(onSensorPry)
FLAG(onResume)
FLAG(onShutdown)
FLAG(isWaitRequestPermissionsResult)
FLAG(isApkExpansionDataLoading)

F(init)(JNIEnv *env, jclass c, jint width, jint height) { say("init %d %d", width, height); }
F(boottype)(JNIEnv *env, jclass c, jint n) { say("boottype %d", n); }
F(onInputDate)(JNIEnv *env, jclass c, jint y, jint m, jint d) { say("onInputDate %d %d %d", y, m, d); }
F(apkExpansionLoadProgress)(JNIEnv *env, jclass c, jint cur, jint max)
{
    say("apkExpansionLoadProgress %d %d", cur, max);
}

F(sysinit)(JNIEnv *env, jclass c, jstring a0, jstring a1, jstring a2, jstring a3, jstring a4,
           jstring a5, jstring a6, jstring a7)
{
    jstring s[8] = {a0, a1, a2, a3, a4, a5, a6, a7};
    const char *t[8];
    int i;
    for (i = 0; i < 8; i++) t[i] = str(env, s[i]);
    say("sysinit %s %s %s %s %s %s %s %s", t[0], t[1], t[2], t[3], t[4], t[5], t[6], t[7]);
    for (i = 0; i < 8; i++) done(env, s[i], t[i]);
}

B(cpucheck)(JNIEnv *env, jclass c) { say("cpucheck"); return JNI_TRUE; }
B(onKeyBack)(JNIEnv *env, jclass c) { say("onKeyBack"); return JNI_TRUE; }
B(onMusic)(JNIEnv *env, jclass c, jint cmd) { say("onMusic %d", cmd); return JNI_TRUE; }

F(onInputStr)(JNIEnv *env, jclass c, jstring value, jboolean fin)
{
    const char *v = str(env, value);
    say("onInputStr %s %s", v, fin ? "true" : "false");
    done(env, value, v);
}

F(onPreview)(JNIEnv *env, jclass c, jbyteArray data, jint length, jint width, jboolean front)
{
    say("onPreview %d %d %d %s", data ? (int)(*env)->GetArrayLength(env, data) : -1, length, width,
        front ? "true" : "false");
}

F(onProduct)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d, jstring e)
{
    const char *ta = str(env, a), *tb = str(env, b), *td = str(env, d), *te = str(env, e);
    say("onProduct %s %s %s %s", ta, tb, td, te);
    done(env, a, ta); done(env, b, tb); done(env, d, td); done(env, e, te);
}

F(onPurchase)(JNIEnv *env, jclass c, jstring a, jint state, jstring b, jstring d)
{
    const char *ta = str(env, a), *tb = str(env, b), *td = str(env, d);
    say("onPurchase %s %d %s %s", ta, state, tb, td);
    done(env, a, ta); done(env, b, tb); done(env, d, td);
}

F(onPurchaseRecover)(JNIEnv *env, jclass c, jstring a, jstring b, jstring d)
{
    const char *ta = str(env, a), *tb = str(env, b), *td = str(env, d);
    say("onPurchaseRecover %s %s %s", ta, tb, td);
    done(env, a, ta); done(env, b, tb); done(env, d, td);
}
