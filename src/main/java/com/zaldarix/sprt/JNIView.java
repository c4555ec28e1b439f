/*
 * Adds system-bar control on top of JNIView10 by remembering the requested navigation-bar mode in
 * navi_visibility. It reapplies that mode whenever the system UI visibility changes or the window
 * regains focus, which hides the bars again after the system shows them. Before KitKat no flags
 * are applied and no listener is registered. The listener is attached in onResume after the parent
 * resumes, and removed in onPause before the parent pauses.
 */
package com.zaldarix.sprt;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;

class JNIView extends JNIView10 implements View.OnSystemUiVisibilityChangeListener{
    private NAVI_VISIBILITY navi_visibility = NAVI_VISIBILITY.ON;
    public JNIView(Context context, boolean multionly, int version_major, int version_minor) {
        super(context, multionly, version_major, version_minor);
    }

    private void setUIVisible(NAVI_VISIBILITY visible){
        if(isEnableNaviVisibility()){
            // ON keeps these flags: the status bar is hidden and the layout is full screen, but
            // the navigation bar stays visible. OFF also hides navigation in sticky immersive
            // mode. DOT dims the bars with low profile instead of hiding navigation.
            int flag = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;

            switch(visible){
            case OFF:
                flag = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                break;
            case DOT:
                flag = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
                break;
            case ON: break;
            }

            // Flags are written only when they differ from the current ones, so repeated calls
            // from the listener or the focus handler with an unchanged mode change nothing.
            if(flag != getSystemUiVisibility()){
                setSystemUiVisibility(flag);
            }
        }
    }

    @Override
    public NAVI_VISIBILITY getNaviVisibility(){
        return navi_visibility;
    }

    @Override
    public boolean isEnableNaviVisibility() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT);
    }

    @Override
    public void onPause() {
        if(isEnableNaviVisibility()){
            setOnSystemUiVisibilityChangeListener(null);
        }
        super.onPause();
    }

    @Override
    public void onResume(){
        super.onResume();
        if(isEnableNaviVisibility()){
            setOnSystemUiVisibilityChangeListener(this);
        }
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        setUIVisible(navi_visibility);
    }

    @Override
    public void onWindowFocusChanged( boolean hasFocus )
    {
        super.onWindowFocusChanged(hasFocus);
        Log.d("sprt", "visibility:FocusChanged:" + hasFocus);
        if(hasFocus){
            setUIVisible(navi_visibility);
        }
    }

    @Override
    public void setNaviVisibility(NAVI_VISIBILITY visibility){
        // The mode is stored before being applied, so later visibility changes and focus gains
        // restore this same mode.
        navi_visibility = visibility;
        Log.d("sprt", "visibility:setNavi:" + visibility);
        setUIVisible(navi_visibility);
    }
}
