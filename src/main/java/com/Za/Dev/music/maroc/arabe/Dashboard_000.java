/*
 * A dashboard screen that shows a three-column grid and, on a tap, launches the activity whose
 * class name sits at the same index in a string array resource. onCreate sets up the action bar
 * according to whether this is the root screen. It then loads a background image once a maximum
 * texture size is known, registers a layout listener, and attaches ActivityTracker and
 * ActivityHook. The lifecycle callbacks forward to ActivityTracker and to the helper that onCreate
 * builds next to the grid's click listener. The options menu puts an optional share entry ahead of
 * the default menu.
 */
package com.Za.Dev.music.maroc.arabe;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

public class Dashboard_000	extends SherlockActivity
					implements AdapterView.OnItemClickListener, ClassNamesProvider
{
	/**
	 * Static, so every instance shares one policy; it is only consulted on the non-root action bar
	 * path in onCreate.
	 */
	private static HomeUpPolicy homeUpPolicy = new HomeUpPolicy();
	
	public static Intent createIntent(Context context)
	{
		Intent intent = new Intent(context, Dashboard_000.class);
		// With CLEAR_TOP, if a Dashboard_000 is already in the task, the activities above it are
		// finished and that instance is reused instead of a second one being stacked.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return intent;
	}
	
    
    ////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // ClassNamesProvider
    @Override
	public String[] getClassNamesArray(Context context)
	{
		// Entries must stay in the same order as activity_000_titles, because onItemClick pairs
		// the two arrays by grid position.
		return context.getResources().getStringArray(R.array.activity_000_classes);
	}


	
	public int getClassNamesArrayResId()
	{
		return R.array.activity_000_classes;
	}

    
    @Override
    public void onBackPressed() {
        ActivityTracker.onBackPressed(this);
    	super.onBackPressed();
    }
    
    
    /**
     * -1 means "not resolved yet"; onCreate fills it from the theme the first time the non-root
     * path runs, and onStart reuses it.
     */
    int actionBarMode = -1;
    private boolean isRootScreen = true;
    private boolean showRootView = true;
	private boolean showShareMenu = true;
	private ImageView backgroundImage;
    
    int position = 0;
	int count = 0;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.dashboard_000_layout);
        
        // On Gingerbread MR1 and older, the slide-in/slide-out pair is applied as the entry
        // transition.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1)
        	overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        
        // =================================
        // = Setup the ActionBar
        {
	        ActionBar actionBar = getSupportActionBar();

	        if (actionBar != null) {
	        	
		        // Are we the root screen?
		        if(isRootScreen == true)
		        {
		        	// If we're the root screen then we ALWAYS show the full bar
		        	ActionBarHelper.setupHomeButton(actionBar, true, false);
	
		        	ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
		        	
			        // The app icon is not clickable on the root screen
			        actionBar.setHomeButtonEnabled(false);
		        }
		        
		        // If we're not the root screen, use the stored action bar mode
		        else
		        {
		        	// The theme id is looked up only once, so a value already stored is kept
		        	// across later passes.
		        	if(actionBarMode == -1)
		        		actionBarMode = ActionBarHelper.getThemeId(this);
		        	
		        	ActionBarHelper.setupHomeButton(actionBar, false, homeUpPolicy.shouldUseHomeAsUp(this, "gallery"));
			        ActionBarHelper.applyTheme(this, actionBar, actionBarMode);
		        }
	        }
        }
        
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if(backgroundImage != null)
        {
	        // =================================
	        // = Find the efficient bitmap size
			if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)) {
				// Use canvas.getMaximumBitmapWidth to determine the best size
		        if(ImageLoader.maxTextureWidth > 0 && ImageLoader.maxTextureHeight > 0)
		        {
		        }
		        else
		        {
		        	// Add a helper view that measures the max texture size
		        	ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
		        	if(contentView != null)
		        	{
			        	MaxTextureSizeView textureTest = new MaxTextureSizeView(this);
			        	// The helper must be in the live hierarchy to be laid out and drawn;
			        	// adding it to android.R.id.content puts it on screen without touching the
			        	// dashboard layout.
			        	contentView.addView(textureTest);
		        	}
		        }
			}			
	
			else {
				//no access to canvas.getMaximumBitmapWidth, so just use 1024x1024
				// Before Ice Cream Sandwich the size is fixed at 1024 x 1024, so no measurement is
				// needed.
				ImageLoader.maxTextureWidth = 1024;
				ImageLoader.maxTextureHeight = 1024;
			}
	        
			ImageLoader.loadImage(backgroundImage, getResources(), R.drawable.dashboard_000_background_image);
        }
		
		
		// ===============================================
		// = Get the Grid view
    	GridView gridview = (GridView) findViewById(R.id.gridview);
    	if(gridview != null)
    	{
    		gridview.setOnItemClickListener(this);
    		// The column count is fixed at three whatever the screen width.
    		gridview.setNumColumns(3);
    		
			lifecycleHelper = new ActivityLifecycleHelper(this);
			
	        // The listener fires after the grid has been laid out, so measured sizes are available
	        // to it.
	        gridview.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
    	}
		
    	
		// Attach to the root LinearLayout
		if(showRootView)
			ActivityTracker.attachToRootView(this, (LinearLayout) findViewById(R.id.RootView));
    	

		ActivityHook.attach(this);

    }
	
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		// Id 0 is the only dialog built here; any other id goes to the framework, whose default
		// returns null.
		switch (id)
		{
			case 0:
				dialog = AboutDialogs.createAboutDialog(this);
				break;
				
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
	
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
	}
	
	
    @Override
    protected void onStart()
    {
    	super.onStart();
        
        // Only non-root screens reapply a theme, using the actionBarMode stored during onCreate.
        if(!isRootScreen)
	        ActionBarHelper.applyActionBarTheme(getSupportActionBar(), actionBarMode);
        
        // The tracker is notified after super in onStart, onResume and onStop, and before super in
        // onPause and onDestroy.
        ActivityTracker.onStart(this);
    }


    @Override
    protected void onResume()
    {
    	super.onResume();
		
        lifecycleHelper.resume(this);
        
    	ActivityTracker.onResume(this);
    }

    @Override
    protected void onPause()
    {
    	ActivityTracker.onPause(this);

    	super.onPause();
    }

    @Override
    protected void onStop()
    {
    	super.onStop();
        ActivityTracker.onStop(this);
    }

    @Override
    protected void onDestroy()
    {
    	ActivityTracker.onDestroy(this);

    	super.onDestroy();
        
        lifecycleHelper.release();

        // Clearing both drawables drops the view's references to the background bitmap, so it can
        // be reclaimed once the activity is gone.
        if (backgroundImage != null) {
            // Set the view's drawable, bitmap and imageview to null
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }
    
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
    	MenuInflater inflater = getSupportMenuInflater();
    	
    	// The share menu is inflated first so its items come before the default ones; the default
    	// menu is inflated in every case.
    	if(showShareMenu)
    	{
    	    inflater.inflate(R.menu.dashboard_options_menu, menu);

    	    MenuItem shareItem = menu.findItem(R.id.share);
    	    if(shareItem != null)
    	    {
		        ShareActionProvider actionProvider = (ShareActionProvider) shareItem
		                .getActionProvider();
		        if(actionProvider != null)
		        {
			        // ShareActionProvider keeps its share history in this file, which it uses to
			        // rank recently chosen targets.
			        actionProvider.setShareHistoryFileName("share_history.xml");
			        actionProvider.setShareIntent(ShareIntentFactory.createShareIntent(this));
		        }
    	    }
    	}
    	
        inflater.inflate(R.menu.default_options_menu, menu);
        
        return super.onCreateOptionsMenu(menu);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle global actions first
    	int itemId = item.getItemId();
    	
    	// The helper gets the first chance at every item and returns true when it has consumed it;
    	// only unhandled items reach super.
    	if(ActionBarHelper.handleOptionsItem(this, item))
    	{
    		// We are handled in the helper
    		return true;
    	}
    	else
    	{
    		switch (itemId)
    		{
    		default:
                // Let super have the option
                return super.onOptionsItemSelected(item);
    		}
    	}
    }
    

    ActivityLifecycleHelper lifecycleHelper = null;
    

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id)
	{
		String className = "";
		String displayName = "";
        
        String[] names = getResources().getStringArray(R.array.activity_000_titles);
    	String[] cnames = getResources().getStringArray(R.array.activity_000_classes);
    	displayName = names[position];
    	// A title with no class name at the same index is ignored. With 9 titles and 8 class
    	// names, tapping position 8 fails this check and launches nothing.
    	if(position < cnames.length)
    	{
    		className = cnames[position];
    		ActivityLauncher.launch(this, className, displayName);
    	}
	}
}
