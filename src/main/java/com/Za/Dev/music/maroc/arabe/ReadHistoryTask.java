/*
 * Parses the history XML, one record element per entry with activity, time and weight attributes,
 * into HistoricalRecord objects. Only after the whole file has parsed does it take the model's
 * lock, put the records in front of mHistory and prune, and it then updates the policy outside the
 * lock.
 */
package com.Za.Dev.music.maroc.arabe;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the model's history file, written by PersistHistoryTask, in front of the records
 * added since.
 */
final class ReadHistoryTask implements Runnable
{
	private final ActivityHistoryModel model;

	ReadHistoryTask(ActivityHistoryModel model)
	{
		this.model = model;
	}

	@Override
	public void run()
	{
		List<HistoricalRecord> records = new ArrayList<HistoricalRecord>();
		try {
			FileInputStream in = model.mContext.openFileInput(model.mFileName);
			try {
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(in, "UTF-8");
				for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
					// Every element other than record is skipped.
					if (type == XmlPullParser.START_TAG && "record".equals(parser.getName())) {
						// A missing or non-numeric time or weight makes the parse throw
						// NumberFormatException, which is not caught here.
						records.add(new HistoricalRecord(parser.getAttributeValue(null, "activity"),
								Long.parseLong(parser.getAttributeValue(null, "time")),
								Float.parseFloat(parser.getAttributeValue(null, "weight"))));
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			// No file yet: the history starts empty.
			return;
		} catch (XmlPullParserException e) {
			// Malformed XML drops everything read so far and leaves the model as it was.
			return;
		}
		synchronized (model.mInstanceLock) {
			// Index 0 puts the file's older records ahead of any added while this ran.
			model.mHistory.addAll(0, records);
			model.pruneHistory();
		}
		// Called after the lock is released.
		model.updatePolicy();
	}
}
