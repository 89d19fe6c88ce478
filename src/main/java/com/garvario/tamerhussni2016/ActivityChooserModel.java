package com.garvario.tamerhussni2016;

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
 * Per-history-file model of activities that can handle an intent, ordered by a sort policy using
 * usage history. Observers are notified on every change.
 */
class ActivityChooserModel extends DataSetObservable {
	
	static final String LOG_TAG = ActivityChooserModel.class.getSimpleName();
	private static final Object LOCK = new Object();		    // lock to synchronize access
	/**
	 * Maps history file name to its single shared model; guarded by LOCK.
	 */
	private static final Map DATA_MODELS = new HashMap();   // keep track of the models
	/**
	 * One thread serialises history loads and saves, so a save never runs alongside a load.
	 */
	private static final Executor EXECUTOR = Executors.newSingleThreadExecutor(); // single thread for loading and persisting history

	//=== MEMBER VARIABLES ==============================================================
	
	final Object instanceLock = new Object();       // lock that synchronizes access to data
	private final List activities = new ArrayList();        // list holding choosable activities
	final List historicalRecords = new ArrayList(); // historical usage records
	final Context context;
	final String historyFileName;          			// filename to use to store history record
	
	// sort policy
	private SortPolicy sortPolicy = new DefaultSortPolicy(this, (byte) 0);
	/**
	 * Oldest records beyond this count are dropped by pruneHistory.
	 */
	private int historyMaxSize = 50;             			// max number of historical records
	private boolean canReadHistory = true;     				// flag whether history may be loaded
	private boolean historyRead = false;       				// flag whether loading the history has been started
	boolean historyChanged = true;     				// flag whether history records have changed since last read

	final Handler handler = new Handler();
	private Intent intent;							 		// intent for attached activity
	private ChooseListener chooseListener;					// custom listener for selected item
	
	/**
	 * Gets the instance of this class for the specified history file.
	 */
	
	public static ActivityChooserModel getInstance(Context context, String historyFileName) {
		
		ActivityChooserModel dataModel;
		
		// synchronize on the list of data models
		synchronized(LOCK) {
			// Returns the existing model for a file name so all callers share one history.
			dataModel = (ActivityChooserModel) DATA_MODELS.get(historyFileName);
			
			// if suitable data model is not found, create it
			if (dataModel == null) {
				dataModel = new ActivityChooserModel(context, historyFileName);
				DATA_MODELS.put(historyFileName, dataModel);
			}
			
			// schedule loading the historical data if needed
			synchronized(dataModel.instanceLock) {
				// A load is scheduled only once until a save sets canReadHistory again.
				if (dataModel.canReadHistory && dataModel.historyChanged) {
					dataModel.canReadHistory = false;
					dataModel.historyRead = true;		// allow reads and writes

					// An empty file name keeps history in memory only.
					if (!TextUtils.isEmpty(dataModel.historyFileName)) {
						EXECUTOR.execute(new LoadHistoryTask(dataModel, (byte) 0));
					}
				}
			}
		}
		
		return dataModel;
	}
	
	/**
	 * Constructor
	 */
	
	private ActivityChooserModel(Context context, String historyFileName) {

		// The application context is held so a static model never keeps an Activity alive.
		this.context = context.getApplicationContext();
	
		// ".xml" is appended when missing, e.g. "share" becomes "share.xml"; null or empty names
		// stay as given.
		if (!TextUtils.isEmpty(historyFileName) && !historyFileName.endsWith(".xml")) {
			this.historyFileName = historyFileName + ".xml";
		}
		else {
			this.historyFileName = historyFileName;
		}
	}
	
	//=== INTENT RELATED =================================================================
	
	private boolean addHistoricalRecord(HistoricalRecord record) {
		
		boolean added;
		
		// Adding, pruning, scheduling the save and resorting all happen under one lock so readers
		// never see a half-updated list.
		synchronized(instanceLock) {			// exclusive access to data
			
			added = historicalRecords.add(record);			// add to global list
			
			if (added) {
								
				historyChanged = true;					// set data is changed flag
							
				// now actually remove the records we need to remove.
				pruneHistory();
				
				// schedule persisting the history
				synchronized(instanceLock) {
					// A save before any load would overwrite the stored history, hence the
					// exception.
					if (!historyRead) {
						throw new IllegalStateException("No preceding call to #readHistoricalData");
					}
					if (historyChanged) {
						historyChanged = false;
						canReadHistory = true;
						if (!TextUtils.isEmpty(historyFileName)) {
							EXECUTOR.execute(new PersistHistoryTask(this, (byte) 0));
						}
					}
				}
				
				sortActivities();		// trigger resort after adding
			}
		}
		return added;
	}
	
	/**
	 * Sorts the choosable activities
	 */
	
	final void sortActivities() {
		
		synchronized(instanceLock) {
			
			// only bother sorting a non-empty list
			if (sortPolicy != null && !activities.isEmpty()) {
				SortPolicy policy = sortPolicy;
				Intent intentCopy = intent;
				// The policy gets a read-only view so it cannot change the history while sorting.
				List historicalRecordsCopy = Collections.unmodifiableList(historicalRecords);
				policy.sort(activities, historicalRecordsCopy);		// sort this list
				notifyChanged();
			}
		}
	}
	
	/**
	 * Removes the oldest records beyond the maximum history size
	 */
	
	final void pruneHistory() {

		List records = historicalRecords;
		int pruneRecordCount = records.size() - historyMaxSize;
		
		if (pruneRecordCount > 0) {
			historyChanged = true;
			
			// remove extra records from the start/bottom of the list
			for (int i=0; i < pruneRecordCount; i++) {
				records.remove(0);
			}
		}
	}
	
	/**
	 * Gets the number of activities available
	 */
	
	public final int getActivityCount() {
		
		synchronized(instanceLock) {
			return activities.size();
		}
	}
	
	/**
	 * Gets the activity at the supplied index
	 */
	
	public final ResolveInfo getActivity(int index) {
		
		synchronized(instanceLock) {
			return ((ActivityEntry)activities.get(index)).resolveInfo;
		}
	}
	
	/**
	 * Gets ActivityChooserModel index number of a chosen activity object
	 */
	
	public final int getActivityIndex(ResolveInfo activity) {
		
		List activities = this.activities;
		int activityCount = activities.size();

		for (int i=0; i < activityCount; i++) {
			ActivityEntry currentActivity = (ActivityEntry) activities.get(i);
			
			if (currentActivity.resolveInfo == activity) {
				return i;
			}
		}
		
		return -1;
	}
	
	/**
	 * Gets the default activity
	 */
	
	public final ResolveInfo getDefaultActivity() {
		
		synchronized(instanceLock) {
			if (!activities.isEmpty()) {
				return ((ActivityEntry)activities.get(0)).resolveInfo;
			}
		}
		
		return null;
	}
	
	/**
	 * Changes and sorts the default activity
	 */
	
	public final void setDefaultActivity(int index) {
		
		ActivityEntry newDefaultActivity = (ActivityEntry) activities.get(index);
		
		ActivityEntry oldDefaultActivity = (ActivityEntry) activities.get(0);
		
		// if default activity is not the same as the new activity, 
		// we need to adjust the weight to the new activity so that 
		// it becomes a default activity.
		
		final float weight;
		
		if (oldDefaultActivity == null) {
			weight = 1.0f;
		}
		else {
			// Gives the new entry weight enough to exceed the old default by 5, e.g. old 3.0, new
			// 1.0 gives a record of 7.0.
			weight = oldDefaultActivity.weight - newDefaultActivity.weight + 5.0f;
		}
		
		ComponentName defaultName = new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName, 
				newDefaultActivity.resolveInfo.activityInfo.name);
		
		addHistoricalRecord(new HistoricalRecord(defaultName, System.currentTimeMillis(), weight));
	}
	
	/**
	 * Modifier methods
	 */
	
	public final void setIntent(Intent intent) {
		
		synchronized(instanceLock) {		// synchronize access to member methods
			
			// Same intent instance means no requery and no notification.
			if (this.intent == intent) return;
			
			this.intent = intent;
			activities.clear();
			if (this.intent != null) {
				// Activity list is rebuilt from the package manager each time the intent changes.
				List resolveInfos = context.getPackageManager().queryIntentActivities(this.intent, 0);			
				
				int resolveInfoCount = resolveInfos.size();
				
				for (int i=0; i < resolveInfoCount; i++) {
					ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
					
					// add to list of choosable activities
					ActivityEntry entry = new ActivityEntry(this, resolveInfo);
					activities.add(entry);		// add entry to list
				}
				
				sortActivities();			// now sort
			}
			else {
				notifyChanged();
			}
		}
	}
	
	/**
	 * Sets the ChooseListener associated with this model
	 */
	
	public final void setOnChooseActivityListener(ChooseListener listener) {
		
		chooseListener = listener;
	}
	
	/**
	 * Creates the launch intent for the activity chosen from the model
	 */
	
	public final Intent chooseActivity(int index) {
		
		ActivityEntry entry = (ActivityEntry)activities.get(index);
		ComponentName launchName = new ComponentName(entry.resolveInfo.activityInfo.packageName, 
				entry.resolveInfo.activityInfo.name);
		
		// Copies the attached intent so the model's own intent is not altered by setComponent.
		Intent launchIntent = new Intent(intent);
		launchIntent.setComponent(launchName);
		
		if (chooseListener != null) {
			
			Intent choiceIntent = new Intent(launchIntent);		// new intent with copy data
			boolean handled = chooseListener.onChooseActivity();
			if (handled) return null;		// don't launch the intent
		}
		
		HistoricalRecord historicalRecord = new HistoricalRecord(launchName, 
				System.currentTimeMillis(), 1.0f);
		addHistoricalRecord(historicalRecord);
		
		return launchIntent;
	}
}
