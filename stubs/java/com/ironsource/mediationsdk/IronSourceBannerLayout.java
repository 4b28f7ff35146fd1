// Stand-in for ironSource's banner view: a real view group of the banner's size, a solid
// green test ad that says so.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ironsource.mediationsdk.sdk.LevelPlayBannerListener;

public class IronSourceBannerLayout extends FrameLayout
{
	LevelPlayBannerListener listener;

	IronSourceBannerLayout(Activity activity, ISBannerSize size)
	{
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setMinimumWidth((int) (size.width * density));
		setMinimumHeight((int) (size.height * density));
		setBackgroundColor(Color.rgb(46, 125, 50));
		TextView label = new TextView(activity);
		label.setText("Test ad");
		label.setTextColor(Color.WHITE);
		addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	public void setLevelPlayBannerListener(LevelPlayBannerListener listener)
	{
		this.listener = listener;
	}
}
