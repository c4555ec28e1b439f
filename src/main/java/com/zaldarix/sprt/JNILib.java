/*
 * Declares the Java side of a native bridge: static native methods that pass lifecycle events,
 * touch and text input, sensor readings, camera frames, billing results and expansion-file
 * progress into the native library "sprt". Nothing here has a Java body, so every call depends on
 * that library having loaded in the static initializer. If the library cannot be loaded, the first
 * use of the class fails.
 */
package com.zaldarix.sprt;

public class JNILib {

	private static String TAG = "JNILib";
	public static native void step();
	public static native void init(int width, int height);
    public static native void sysinit(String model, String os, String language, String Package, String VerName, String appid, String ua, String extra);
    public static native void boottype(int n);
    public static native void errorClear();
    public static native void gameRestart();
    public static native boolean cpucheck();
    public static native void onTouchBegan(int id, float x, float y);
	public static native void onTouchMove(int id, float x, float y);
	public static native void onTouchEnded(int id, float x, float y);
	public static native void onInputStr(String value, boolean done);
	public static native void onInputDate(int year, int month, int day);
	public static native void onSensorAccel(float x, float y, float z);
	public static native void onSensorRot(float x, float y, float z);
    public static native void onSensorGra(float x, float y, float z);
    public static native void onSensorGauss(float x, float y, float z);
    public static native void onSensorPry(float x, float y, float z);
	public static native boolean onKeyBack();
    public static native boolean onMusic(int cmd);
	public static native void onResume(boolean show);
	public static native void onPause();
    public static native void onShutdown(boolean done);
	public static native void onMemWarn();
	public static native void onPreview(byte[]data,int length, int width, boolean front);
    public static native void isWaitRequestPermissionsResult(boolean isLoading);
    public static native void onProduct(String subs_iap, String price, String title, String description);
    public static native void onPurchase(String subs_iap, int state, String data, String signature);
    public static native void onPurchaseRecover(String subs_iap, String data, String signature);
    public static native void isApkExpansionDataLoading(boolean isLoading);
    public static native void apkExpansionLoadProgress(int curbytes, int maxbytes);
    static {
        // Runs once, when the class is first initialized. On Android the name "sprt" resolves to
        // libsprt.so in the app's native library directory.
        System.loadLibrary("sprt");
    }
}
