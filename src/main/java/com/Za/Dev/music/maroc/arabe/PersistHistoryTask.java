/*
 * Serializes the history model's records to the model's private file as XML: a history element
 * holding one record per choice, with the activity's component name, its time and its weight.
 */
package com.Za.Dev.music.maroc.arabe;

import android.content.Context;
import android.util.Xml;

import org.xmlpull.v1.XmlSerializer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the model's history file as one record element a choice.
 */
final class PersistHistoryTask implements Runnable
{
	private final ActivityHistoryModel model;

	PersistHistoryTask(ActivityHistoryModel model)
	{
		this.model = model;
	}

	@Override
	public void run()
	{
		List<HistoricalRecord> records;
		// The records are copied under the model's lock, so the slow write works on a snapshot
		// while other threads change the history.
		synchronized (model.mInstanceLock) {
			records = new ArrayList<HistoricalRecord>(model.mHistory);
		}
		try {
			// MODE_PRIVATE replaces any earlier file, so each run writes the whole history.
			FileOutputStream out = model.mContext.openFileOutput(model.mFileName, Context.MODE_PRIVATE);
			try {
				XmlSerializer serializer = Xml.newSerializer();
				serializer.setOutput(out, "UTF-8");
				// The declaration states UTF-8 and standalone="yes".
				serializer.startDocument("UTF-8", true);
				serializer.startTag(null, "history");
				for (HistoricalRecord record : records) {
					serializer.startTag(null, "record");
					serializer.attribute(null, "activity", record.componentName.flattenToString());
					serializer.attribute(null, "time", String.valueOf(record.time));
					serializer.attribute(null, "weight", String.valueOf(record.weight));
					serializer.endTag(null, "record");
				}
				serializer.endTag(null, "history");
				serializer.endDocument();
			} finally {
				// Closed in finally, even when serialization fails partway.
				out.close();
			}
		} catch (IOException e) {
			// The history stays in memory and is written with the next choice.
		}
	}
}
