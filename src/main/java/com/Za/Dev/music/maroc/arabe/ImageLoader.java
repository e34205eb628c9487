/*
 * Decodes a drawable resource into an ImageView, downsampled by powers of two to fit the texture
 * limits that MaxTextureSizeView records.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

/**
 * Loads background images no larger than the largest texture the canvas can draw.
 */
final class ImageLoader
{
	/** Set by MaxTextureSizeView once measured; 0 until then. */
	static int maxTextureWidth;
	static int maxTextureHeight;

	static void loadImage(ImageView imageView, Resources resources, int drawableResId)
	{
		// Before that view has drawn, 1024 pixels is assumed in each dimension.
		int maxWidth = maxTextureWidth > 0 ? maxTextureWidth : 1024;
		int maxHeight = maxTextureHeight > 0 ? maxTextureHeight : 1024;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// A bounds-only decode: it fills outWidth and outHeight without building the bitmap.
		BitmapFactory.decodeResource(resources, drawableResId, options);
		// Halve until the image fits, as inSampleSize works best with powers of two.
		int sampleSize = 1;
		// Integer division: a 3000 by 2000 image against 1024 limits tries 2, giving 1500 by 1000
		// and still too wide, then 4, giving 750 by 500.
		while (options.outWidth / sampleSize > maxWidth || options.outHeight / sampleSize > maxHeight) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		imageView.setImageBitmap(BitmapFactory.decodeResource(resources, drawableResId, options));
	}
}
