package com.Za.Dev.music.maroc.arabe;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Base for a banner panel that is either inflated into a ViewStub of the activity or added to a
 * parent group with an optional slide-out animation.
 */
public abstract class PanelFeature
{
	/**
	 * Hook for subclasses; does nothing by default.
	 * 
	 * @param callingActivity the activity that calls <code>this</code>
	 */
	protected void onPrepare(Activity callingActivity)
	{
	}
	/**
	 * Hook for subclasses; does nothing by default.
	 * 
	 * @param callingActivity the activity that calls <code>this</code>
	 */
	protected void onDestroy(Activity callingActivity)
	{
	}
	/**
	 * Hook for subclasses; does nothing by default.
	 * 
	 * @param callingActivity the activity that calls <code>this</code>
	 */
	protected void onShow(Activity callingActivity)
	{
	}
	/**
	 * Gets a value indicating whether <code>this</code> can show.
	 * 
	 * @return true if <code>this</code> can show, otherwise false.
	 */
	protected abstract boolean isEnabled();
	/**
	 * Returns the unique identifier for the stub view in the parent.
	 * The stub view is the view that gets inflated in the parents view.
	 * @return
	 */
	protected abstract int getStubId();
	/**
	 * Returns the id of the layout to load as a stub view.
	 * @return
	 */
	protected abstract int getLayoutResId();
	/**
	 * Binds a view with a panel feature.
	 * 
	 * @param callingActivity the parent activity.
	 * @param view the panelfeature's view
	 * @return true if the view could be bound, otherwise false.
	 */
	protected abstract boolean bindView(Activity callingActivity, View view);
	/**
	 * Inflate the required stub view in <code>callingActivity</code> if
	 * <code>this</code> is enabled, the stub view is present and
	 * <code>canShowBanner()</code> allows it.
	 *  
	 *  If the stub view was found but could not be inflated or bound,
	 *  the stub's visibility is set to View.GONE
	 * 
	 * @return true if the stub layout could be inflated and bound, otherwise false.
	 */
	public boolean inflateStub(Activity callingActivity)
	{
		boolean inflated = false;
		if(isEnabled())
		{
			ViewStub stub = null;
			// The stub is looked up only when an activity is given; a missing stub leaves inflated
			// false without touching visibility.
			if(callingActivity != null) stub = (ViewStub)callingActivity.findViewById(getStubId());
			if((callingActivity != null) && (stub != null))
			{
				// Banner height is 50 dp rounded to pixels: density 1.5 gives 75 px, density 2.625
				// gives 131 px.
				if(CompatHelper.canShowBanner(callingActivity))
				{
					//get the required height of the banner
					//in density pixels and convert to pixels
					int minHeight = (int)(((callingActivity != null) ? callingActivity.getResources().getDisplayMetrics().density : 1.0f) * 50.0f + 0.5f);
					//set the resource layout to use
					stub.setLayoutResource(getLayoutResId());
					//we don't have an id for this layout
					stub.setInflatedId(View.NO_ID);
					View thisView = stub.inflate();
					if(thisView != null)
					{
						//set the min view height.
						if(minHeight > 0) thisView.setMinimumHeight(minHeight);
						inflated = bindView(callingActivity, thisView);
					}
				}
				// Any failure after the stub was found (refused banner, null view or bindView
				// returning false) hides the stub, so it takes no space.
				if(!inflated) stub.setVisibility(View.GONE);
			}
		}
		return inflated;
	}
	IActionCallback callback;
	/**
	 * Returns true whenever a view was added to parent, whatever bindView returned.
	 */
	public boolean show(Activity callingActivity, ViewGroup parent, SlideDirection direction)
	{
		if((callingActivity == null) || (parent == null)) return false;
		boolean showed = false;
		LayoutInflater inflater = callingActivity.getLayoutInflater();
		View bannerView = null;
		if(isEnabled() && (inflater != null))
		{
			// With a null root the inflater ignores the layout root's layout attributes.
			bannerView = inflater.inflate(getLayoutResId(), null);
			if(bannerView != null) bindView(callingActivity, bannerView);
		}
		if(bannerView != null)
		{
			parent.addView(bannerView);
			showed = true;
			// A null direction throws here. For UP or DOWN, when animation is allowed, the banner
			// slides a full own height out over 500 ms, 20000 ms after being added.
			switch(direction)
			{
				case UP:
					if(AnimationHelper.canAnimate(callingActivity))
					{
						// The Handler binds to the calling thread's Looper, so that thread must
						// have one.
						Handler handler = new Handler();
						TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, -1.0f);
						animation.setDuration(500);
						animation.setInterpolator(new AccelerateInterpolator(1.0f));
						animation.setAnimationListener(new SlideAnimationListener(bannerView));
						handler.postDelayed(new HideBannerRunnable(bannerView, animation), 20000);
					}
					break;
					
				case DOWN:
					if(AnimationHelper.canAnimate(callingActivity))
					{
						Handler handler = new Handler();
						TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,Animation.RELATIVE_TO_SELF, 1.0f);
						animation.setDuration(500);
						animation.setInterpolator(new AccelerateInterpolator(1.0f));
						animation.setAnimationListener(new SlideAnimationListener(bannerView));
						handler.postDelayed(new HideBannerRunnable(bannerView, animation), 20000);
					}
					break;
			}
		}
		return showed;
	}
	boolean shown = false;
	private boolean animating = false;
}
