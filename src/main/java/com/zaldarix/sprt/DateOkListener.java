/*
 * Reports the picked year and month to native code, clamped to the range s_date_min to s_date_max,
 * always with day 1.
 */
package com.zaldarix.sprt;

import android.content.DialogInterface;
import android.widget.DatePicker;

import java.util.Date;

final class DateOkListener implements DialogInterface.OnClickListener
{
	// コンストラクタ
	DateOkListener(DatePicker date)
	{
		// 引数の退避
		this.date = date;
	}

	public void onClick(DialogInterface dialog, int which)
	{
		Date	d = new Date();
		// The day is set to 1 before year and month, so a current day such as 31 cannot roll a
		// picked February over into March.
		d.setDate(1);
		d.setYear(date.getYear() - 1900);
		d.setMonth(date.getMonth());
		// Date keeps the year minus 1900 and a 0-based month, hence the +1900 and +1 when
		// reporting; the picker's year is already full.
		if (d.after(SprtActivity.s_date_max))
			JNILib.onInputDate(SprtActivity.s_date_max.getYear()+1900, SprtActivity.s_date_max.getMonth()+1, 1);
		else
		if (d.before(SprtActivity.s_date_min))
			JNILib.onInputDate(SprtActivity.s_date_min.getYear()+1900, SprtActivity.s_date_min.getMonth()+1, 1);
		else
			JNILib.onInputDate(date.getYear(), date.getMonth() + 1, 1);
	}

	final DatePicker date;
}
