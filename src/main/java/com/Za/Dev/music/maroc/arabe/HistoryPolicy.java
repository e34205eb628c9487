/*
 * Returns nothing, so an implementation reorders the given infos list itself, weighing the given
 * records.
 */
package com.Za.Dev.music.maroc.arabe;

import java.util.List;

/**
 * Orders the resolved activities by their history of choices.
 */
interface HistoryPolicy
{
	void sort(List<WeightedResolveInfo> infos, List<HistoricalRecord> records);
}
