package com.Za.Dev.music.maroc.arabe;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 A {@link WeightedHistoryPolicy} calculates the weight of a resolve info based on its historical data.
 This also keeps a reference to the {@link ActivityHistoryModel} that it uses to weigh ResolveInfo's.
 * 
 *
 */
final class WeightedHistoryPolicy implements HistoryPolicy 
{
	/**
	 * The model to use while weighing ResolveInfo's.
	 */
	final ActivityHistoryModel model;
	/**
	 * Map reverse reference for past interactions.
	 * This gets used by {@link #sort(List, List)}
	 */
	private final Map<String, WeightedResolveInfo> weights;
	/**
	 * @param model
	 */
	WeightedHistoryPolicy(ActivityHistoryModel model) 
	{
		this.model = model;
		weights = new HashMap<String, WeightedResolveInfo>();
	}
	@Override
	public void sort(List<WeightedResolveInfo> infos, List<HistoricalRecord> records) 
	{
		Map<String, WeightedResolveInfo> weights = this.weights;
		weights.clear();
		//reset the weights for all infos.
		for(int i = 0, count = infos.size(); i < count; i++)
		{
			WeightedResolveInfo resInfo = infos.get(i);
			resInfo.weight = 0;
			// Infos are keyed by package name; a later info with the same package replaces the
			// earlier one, so only it gets weight.
			weights.put(resInfo.resolveInfo.activityInfo.packageName, resInfo);
		}
		float multiplier = 1f;
		//walk the records from last to first, decaying the multiplier for each match.
		for(int i = records.size() - 1; i >= 0; i--)
		{
			HistoricalRecord record = records.get(i);
			WeightedResolveInfo info = weights.get(record.componentName.getPackageName());
			if(info != null)
			{
				info.weight += record.weight * multiplier;
				// The multiplier decays only on matching records, so the newest match counts
				// fully: three matches of weight 1 give 1 + 0.95 + 0.9025.
				multiplier = multiplier * 0.95f;
			}
		}
		// Final order comes from WeightedResolveInfo's compareTo.
		Collections.sort(infos);
	}
}
