// Stand-in for Google UMP's ConsentDebugSettings (no debug geography: the device's own answer).
package com.google.android.ump;

import android.content.Context;

public class ConsentDebugSettings
{
	public static class Builder
	{
		public Builder(Context context)
		{
		}

		public ConsentDebugSettings build()
		{
			return new ConsentDebugSettings();
		}
	}
}
