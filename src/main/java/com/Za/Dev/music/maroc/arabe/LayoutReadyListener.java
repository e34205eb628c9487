/*
 * Waits until the dashboard's view tree has been laid out, then unregisters itself and fills the
 * grid once.
 */
package com.Za.Dev.music.maroc.arabe;

import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.GridView;

/**
 * Fills the dashboard's grid, one cell a title, once its first layout is done.
 */
class LayoutReadyListener implements ViewTreeObserver.OnGlobalLayoutListener
{
	private final Dashboard_000 dashboard;

	LayoutReadyListener(Dashboard_000 dashboard)
	{
		this.dashboard = dashboard;
	}

	@Override
	public void onGlobalLayout()
	{
		GridView gridview = (GridView) dashboard.findViewById(R.id.gridview);
		// Removed first, so later layout passes don't set a new adapter each time.
		gridview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		String[] titles = dashboard.getResources().getStringArray(R.array.activity_000_titles);
		// Each string in the array becomes one simple list row in the grid.
		gridview.setAdapter(new ArrayAdapter<String>(dashboard, android.R.layout.simple_list_item_1, titles));
	}
}
