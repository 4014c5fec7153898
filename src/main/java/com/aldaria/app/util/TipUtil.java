/*
 * Shows short CookieTips banners on an Activity. The three showTip overloads place a tip at the
 * bottom on the black_tr background. showTipWithDuration places a titled tip at the top on White
 * with toolbar_title text and a caller-set duration.
 */
package com.aldaria.app.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;

import com.vlawatch.citya.R;

public class TipUtil {

	/**
	 * context is cast to Activity, so passing any other Context throws ClassCastException.
	 */
	public static void showTip(Context context,int drawableId,int stringId) {
		new CookieTips.CookieBuilder((Activity)context)
				.setIcon(drawableId)
				.setMessage(stringId)
				.setBackgroundColor(R.color.black_tr)
				.setGravity(Gravity.BOTTOM)
				.show();
	}

	public static void showTip(Context context,int drawableId,String tip) {
		new CookieTips.CookieBuilder((Activity)context)
				.setIcon(drawableId)
				.setMessage(tip)
				.setBackgroundColor(R.color.black_tr)
				.setGravity(Gravity.BOTTOM)
				.show();
	}

	public static void showTip(Context context,String tip_detials,String tip) {
		new CookieTips.CookieBuilder((Activity)context)
				.setTitle(tip_detials)
				.setMessage(tip)
				.setBackgroundColor(R.color.black_tr)
				.setGravity(Gravity.BOTTOM)
				.show();
	}

	public static void showTipWithDuration(Context context,String tip_detials, String tip, long duration) {
		new CookieTips.CookieBuilder(
				(Activity) context)
				.setTitle(tip_detials)
				.setTitleColor(R.color.toolbar_title)
				.setMessage(tip)
				.setMessageColor(R.color.toolbar_title)
				.setBackgroundColor(R.color.White)
				.setGravity(Gravity.TOP)
				.setDuration(duration)
				.show();
	}
}
