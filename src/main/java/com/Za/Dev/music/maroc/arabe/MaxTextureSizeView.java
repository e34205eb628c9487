package com.Za.Dev.music.maroc.arabe;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

/**
 * An empty view that reads the canvas's maximum bitmap size on its first draw and then hides.
 */
class MaxTextureSizeView extends View
{
	MaxTextureSizeView(Context context)
	{
		super(context);
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		ImageLoader.maxTextureWidth = canvas.getMaximumBitmapWidth();
		ImageLoader.maxTextureHeight = canvas.getMaximumBitmapHeight();
		setVisibility(GONE);
	}
}
