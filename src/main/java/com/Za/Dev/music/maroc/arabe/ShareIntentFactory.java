/*
 * Builds a plain-text ACTION_SEND intent whose text is the listening_to string filled in with the
 * title that ActionBarHelper.getAppTitle returns for this context and the argument -1.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.Context;
import android.content.Intent;

final class ShareIntentFactory
{
	/**
	 * The dashboard's share text: "listening to" with the app's name.
	 */
	static Intent createShareIntent(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.listening_to,
				ActionBarHelper.getAppTitle(context, -1)));
		return intent;
	}
}
