/*
 * Orientation listener that keeps the camera preview's display orientation in step with the
 * screen's rotation.
 */
package com.zaldarix.sprt;

import android.content.Context;
import android.view.Display;
import android.view.OrientationEventListener;

class RotationListener extends OrientationEventListener
{
	// コンストラクタ
	RotationListener(SprtActivity activity, Context context)
	{
		// 上位クラスの呼び出し
		super(context);
		// 引数の退避
		this.activity = activity;
	}

	@Override
	public void onOrientationChanged(int orientation)
	{
		if (activity.mView != null && orientation != ORIENTATION_UNKNOWN) {
			Display display = activity.getWindowManager().getDefaultDisplay();
			// Sensor callbacks come often; the view is told only when the display rotation
			// changes, and getRotation's quarter turns 0 to 3 become degrees, e.g. 1 gives 90.
			if (activity._currentOrientation != display.getRotation()) {
				activity._currentOrientation = display.getRotation();
				activity.mView.setScreenRotation(activity._currentOrientation * 90);
			}
		}
	}

	final SprtActivity activity;
}
