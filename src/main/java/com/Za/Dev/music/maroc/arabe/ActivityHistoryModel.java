package com.Za.Dev.music.maroc.arabe;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * <p>This class represents a data model for choosing a component and persisting the choice
 * occurrence as a list of historical records. Selecting a component adds a historical record for it.
 * Historical records are read and written on a background executor in order to offload disk
 * access from the main application thread.</p>
 */

class ActivityHistoryModel extends DataSetObservable {
    /**
     * Self's class name, for Log
     */
    static final String TAG = ActivityHistoryModel.class.getSimpleName();

    /**
     * Lock guarding the registry of instances.
     */
    private static final Object sLock = new Object();
    /**
     * One model per history file name, created lazily and shared; guarded by sLock.
     */
    private static final Map sRegistry = new HashMap();
    /**
     * One thread runs read and persist tasks one at a time, in the order they were queued.
     */
    private static final Executor sExecutor = Executors.newSingleThreadExecutor();

    /**
     * Synchronization lock
     */
    final Object mInstanceLock = new Object();

    /**
     * The application context.
     */
    final Context mContext;

    /**
     * The name of the history file.
     */
    final String mFileName;

    /**
     * The listener for responding to activity choices.
     */
    private ChooseActivityListener mListener;

    /**
     * The intent for which the activities are resolved.
     */
    private Intent mIntent;

    /**
     * The resolved components.
     */
    private final List mActivities = new ArrayList();

    /**
     * The historical records.
     */
    final List mHistory = new ArrayList();

    /**
     * The handler to implement the rating strategy.
     */
    private HistoryPolicy mPolicy = new WeightedHistoryPolicy(this);

    /**
     * The maximum number of historical records to the list [50]
     */
    private int mHistorySize = 50;

    /**
     * True if the history may be read from disk.
     */
    private boolean mCanPersist = true;

    /**
     * True once reading the history from disk has been started.
     */
    private boolean mHistoryLoaded = false;

    /**
     * True if the history has changed since it was last written.
     */
    boolean mHistoryChanged = true;

    /**
     * The handler.
     */
    final Handler mHandler = new Handler();

    /**
     * Creates the model; appends ".xml" to the file name if missing.
     *
     * @param context the context
     * @param fileName the file name
     */
    private ActivityHistoryModel(Context context, String fileName) {
        // Keeps the application context so the model, held in a static registry, outlives no
        // shorter-lived context.
        mContext = context.getApplicationContext();

        // For example, "history" becomes "history.xml". A null or empty name is kept, and then no
        // read or persist task is ever queued.
        if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".xml")) {
            mFileName = fileName + ".xml";
        } else {
            mFileName = fileName;
        }
    }

    /**
     * Returns the model for the given history file, creating it if needed.
     *
     * @param context the context
     * @param fileName the file name
     * @return the instance
     */
    public static ActivityHistoryModel getInstance(Context context, String fileName) {
        ActivityHistoryModel dataModel;
        synchronized (sLock) {
            // The registry uses the raw name, so "a" and "a.xml" get separate models for the same
            // file.
            dataModel = (ActivityHistoryModel) sRegistry.get(fileName);

            if (dataModel == null) {
                dataModel = new ActivityHistoryModel(context, fileName);
                sRegistry.put(fileName, dataModel);
            }

            // Start reading the historical data.
            synchronized (dataModel.mInstanceLock) {
                // Both flags start true, so the first lookup queues the read; clearing mCanPersist
                // keeps later lookups from queuing it again.
                if (dataModel.mCanPersist && dataModel.mHistoryChanged) {
                    dataModel.mCanPersist = false;
                    // Set even when there is no file name, so addHistoricalRecord does not throw
                    // for such models.
                    dataModel.mHistoryLoaded = true;

                    if (!TextUtils.isEmpty(dataModel.mFileName)) {
                        sExecutor.execute(new ReadHistoryTask(dataModel));
                    }
                }
            }
        }

        return dataModel;
    }

    /**
     * Sets the listener that is asked when an activity is chosen.
     *
     * @param listener Interface for responding to activity choosing events.
     */
    public final void setListener(ChooseActivityListener listener) {
        mListener = listener;
    }

    /**
     * Adds a historical record, prunes and writes the history and updates the ranking.
     *
     * @param record the record to append to the list
     * @return true if the record has been added
     */
    private boolean addHistoricalRecord(HistoricalRecord record) {
        synchronized (mInstanceLock) {
            // ArrayList.add always returns true, so every record is pruned, persisted and
            // re-ranked.
            boolean historyChanged = mHistory.add(record);

            if (historyChanged) {
                // Chop off the excess sized history.
                mHistoryChanged = true;
                pruneHistory();

                // Monitors are reentrant, so this nested lock on the already held mInstanceLock
                // cannot deadlock.
                synchronized (mInstanceLock) {
                    if (!mHistoryLoaded) {
                        // Requires that getInstance has started loading the history for this
                        // model.
                        throw new IllegalStateException("No preceding call to #readHistoricalData");
                    }
                    if (mHistoryChanged) {
                        // The change flag is cleared before the write is queued, so each change
                        // queues one write.
                        mHistoryChanged = false;
                        mCanPersist = true;

                        if (!TextUtils.isEmpty(mFileName)) {
                            sExecutor.execute(new PersistHistoryTask(this));
                        }
                    }
                }

                updatePolicy();
            }
            return historyChanged;
        }
    }

    /**
     * Get the number of resolved activities.
     *
     * @return the count.
     */
    public final int getActivityCount() {
        synchronized (mInstanceLock) {
            return mActivities.size();
        }
    }

    /**
     * Matches by identity, so only ResolveInfo objects taken from this model are found; anything
     * else gives -1.
     */
    public final int getActivityIndex(ResolveInfo activity) {
        List activities = mActivities;
        final int activityCount = activities.size();

        for (int i = 0; i < activityCount; i++) {
            if (((WeightedResolveInfo) activities.get(i)).resolveInfo == activity) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Returns the activity at the given index.
     *
     * @param index the index of the activity to return
     * @return the activity
     */
    public final ResolveInfo getActivity(int index) {
        synchronized (mInstanceLock) {
        	// Index must be in 0..getActivityCount()-1, or get throws IndexOutOfBoundsException.
        	return ((WeightedResolveInfo) mActivities.get(index)).resolveInfo;
        }
    }

    /**
     * Chooses the activity at the given index and records the choice.
     *
     * @param index The index of the item select
     * @return The intent for the chosen activity, or null if the listener handled the choice.
     */
    public final Intent chooseActivity(int index) {
        final WeightedResolveInfo chosenActivity = (WeightedResolveInfo) mActivities.get(index);
        ComponentName chosenName = new ComponentName(chosenActivity.resolveInfo.activityInfo.packageName,
            chosenActivity.resolveInfo.activityInfo.name);

        // Copies mIntent so the stored intent never gets a component set on it.
        Intent choiceIntent = new Intent(mIntent);
        choiceIntent.setComponent(chosenName);

        if (mListener != null) {
            // If the listener returns true, nothing is recorded and null is returned.
            final boolean handled = mListener.onChooseActivity();
            if (handled) {
                return null;
            }
        }

        // Each ordinary choice adds a record of weight 1.0.
        HistoricalRecord historicalRecord = new HistoricalRecord(chosenName,
            System.currentTimeMillis(), 1.0f);
        addHistoricalRecord(historicalRecord);

        return choiceIntent;
    }

    /**
     * Returns the default activity or <code>null</code> if there are no activities.
     *
     * @return The first activity in the list.
     */
    public final ResolveInfo getDefaultActivity() {
        synchronized (mInstanceLock) {
            if (!mActivities.isEmpty()) {
                return ((WeightedResolveInfo) mActivities.get(0)).resolveInfo;
            }
        }

        return null;
    }

    /**
     * Makes the activity at the given index the default one by recording a choice
     * that outweighs the current default.
     *
     * @param index The index of the activity to set as default.
     */
    public final void setDefaultActivity(int index) {
        final WeightedResolveInfo newDefaultActivity = (WeightedResolveInfo) mActivities.get(index);
        // Index 0 is the activity getDefaultActivity reports.
        final WeightedResolveInfo oldDefaultActivity = (WeightedResolveInfo) mActivities.get(0);

        final float weight;
        if (oldDefaultActivity != null) {
            // The record weight is the gap to the current default plus 5. For example, old 3.0 and
            // new 1.0 give 7.0.
            weight = (oldDefaultActivity.weight - newDefaultActivity.weight) + 5;
        } else {
            weight = 1.0f;
        }

        ComponentName defaultName = new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName,
            newDefaultActivity.resolveInfo.activityInfo.name);
        HistoricalRecord historicalRecord = new HistoricalRecord(defaultName,
            System.currentTimeMillis(), weight);
        addHistoricalRecord(historicalRecord);
    }

    /**
     * Sets the intent and resolves the activities that can handle it.
     *
     * @param intent the intent
     */
    public final void setIntent(Intent intent) {
        synchronized (mInstanceLock) {
            // Only the same instance short-circuits; an equal but different Intent is resolved
            // again.
            if (mIntent == intent) {
                return;
            }

            mIntent = intent;
            mActivities.clear();

            if (mIntent != null) {
                List<ResolveInfo> availableActivities = mContext.getPackageManager().queryIntentActivities(mIntent, 0);
                final int availableActivityCount = availableActivities.size();

                for (int i = 0; i < availableActivityCount; i++) {
                    ResolveInfo resolveInfo = availableActivities.get(i);
                    mActivities.add(new WeightedResolveInfo(this, resolveInfo));
                }

                // updatePolicy notifies only when activities exist, so an intent that matches
                // nothing sends no notification.
                updatePolicy();
            } else {
                // A null intent empties the list and still notifies, since updatePolicy would skip
                // an empty list.
                notifyChanged();
            }
        }
    }

    /**
     * Ranks the activities with the history policy and notifies observers.
     */
    final void updatePolicy() {
        synchronized (mInstanceLock) {
            if (mPolicy != null && !mActivities.isEmpty()) {
                HistoryPolicy policy = mPolicy;
                // The policy sorts mActivities in place and sees the history only through a
                // read-only view.
                policy.sort(mActivities, Collections.unmodifiableList(mHistory));
                notifyChanged();
            }
        }
    }

    /**
     * Removes the oldest records beyond the maximum history size.
     */
    final void pruneHistory() {
        List history = mHistory;
        // Records are appended, so the front holds the oldest. For example, 53 records with a
        // limit of 50 give startIndex 3, and the first three are dropped.
        int startIndex = history.size() - mHistorySize;

        if (startIndex > 0) {
            mHistoryChanged = true;

            for (int i = 0; i < startIndex; i++) {
                history.remove(0);
            }
        }
    }

}
