// Stand-in for ironSource's banner view: a real view group of the banner's size, blank.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.widget.FrameLayout;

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
	}

	public void setLevelPlayBannerListener(LevelPlayBannerListener listener)
	{
		this.listener = listener;
	}
}
