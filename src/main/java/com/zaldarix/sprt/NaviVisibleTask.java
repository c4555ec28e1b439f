/*
 * Runnable that applies the navigation bar mode in SprtActivity.s_navi_visible: it sets the OFF
 * and DOT flag files to match, then sets the view's mode. Any value other than 0, 1 or 2 changes
 * nothing, and no case leaves both flags set.
 */
package com.zaldarix.sprt;

final class NaviVisibleTask implements Runnable
{
	public void run()
	{
		switch (SprtActivity.s_navi_visible) {
		case 0:	// 表示
			SprtActivity.own.FlagFile(SprtActivity.NAVI_FLAG_OFF, false);
			SprtActivity.own.FlagFile(SprtActivity.NAVI_FLAG_DOT, false);
			SprtActivity.own.mView.setNaviVisibility(JNIView10.NAVI_VISIBILITY.ON);
			break;
		case 1:	// ドット表示
			SprtActivity.own.FlagFile(SprtActivity.NAVI_FLAG_OFF, false);
			SprtActivity.own.FlagFile(SprtActivity.NAVI_FLAG_DOT, true);
			SprtActivity.own.mView.setNaviVisibility(JNIView10.NAVI_VISIBILITY.DOT);
			break;
		case 2:	// 非表示
			SprtActivity.own.FlagFile(SprtActivity.NAVI_FLAG_OFF, true);
			SprtActivity.own.FlagFile(SprtActivity.NAVI_FLAG_DOT, false);
			SprtActivity.own.mView.setNaviVisibility(JNIView10.NAVI_VISIBILITY.OFF);
			break;
		}
	}
}
