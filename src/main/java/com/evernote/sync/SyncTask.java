package com.evernote.sync;

import com.evernote.Evernote;
import com.evernote.MiscUtils;
import com.evernote.SyncTaskStore;

import logging2.Logger2;

import org.json.JSONObject;

/**
 * A SyncTask is a task that can be stored as JSON and run.
 * 
 * This contains the abstract methods that need to be used
 * to store one of these tasks' state, and methods
 * to run the task.
 *
 */
public abstract class SyncTask {
	/**
	 * Sentinel counter value. The id is then just the class name plus "_", so all such tasks of
	 * one class are equal.
	 */
	private static final int COUNTER_DISABLED = -1;

	protected static final Logger2 LOGGER = Logger2.forClass(SyncTask.class);
	private static final String TIMES_TRIED = "TIMES_TRIED";
	
	private int mTimesTried; // number of times this task was run
	private String mStringId; // identifier for this task


    /**
     * Uses the caller's id as given. No counter is touched.
     */
    public SyncTask(JSONObject jsonTask, String uniqueId) {
        mStringId = uniqueId;

        // initialize task from args in JSON
        initArgsFromJSON(jsonTask);
        LOGGER.debug("Created SyncTask of id " + mStringId + ", tried " + mTimesTried + " times.", null);
    }
    
	/**
	 * Creates a SyncTask with a generated string id
	 * @param jsonTask
	 */
	public SyncTask(JSONObject jsonTask) {
	    // create string id
        initStringId(SyncTaskStore.incrementAndGetCount(Evernote.getAppContext(), this));

        // initialize task from args in JSON
        initArgsFromJSON(jsonTask);
        
        LOGGER.debug("Created SyncTask of id " + mStringId + ", tried " + mTimesTried + " times.", null);

	}
	
	/**
	 * Example id: "com.evernote.sync.PromotionsShownSyncTask_7". The class name keeps tasks of
	 * different classes from being equal.
	 */
	private void initStringId(int id) {
	    if (id == COUNTER_DISABLED) {
            //just use the classname
            mStringId =  this.getClass().getName() + "_";
        } else {
        mStringId =  this.getClass().getName() + "_" + id;
        }
        MiscUtils.appendAndLog(new StringBuilder("Created SyncTask of id "), mStringId, LOGGER, null);
	}
	
	/**
	 * Initialize attributes of the SyncTask from the contents of the JSON.
	 * @param jsonTask
	 */
	protected abstract void initArgsFromJSONInternal(JSONObject jsonTask);
	
	/**
	 * Convert any attributes of the SyncTask to a JSON, and return it.
	 */
	protected abstract JSONObject convertArgsToJSONInternal(JSONObject jsonTask);

	/**
	 * Initializes this SyncTask from a json. This provides
	 * some general fields, then calls initArgsFromJSONInternal
	 * to initialize any additional ones that were in this SyncTask's
	 * saved JSONs.
	 * @param jsonTask
	 */
	public final void initArgsFromJSON(JSONObject jsonTask) {
	        try {
                // A missing or non-int TIMES_TRIED resets the count to 0. mStringId is already set
                // by both constructors, so the log names the task.
                mTimesTried = jsonTask.getInt(TIMES_TRIED);
            } catch (Exception e) {
                mTimesTried = 0;
                LOGGER.error("Unable to initialize times tried of " + mStringId, null);
            }
	    // Called from the constructors, before any subclass constructor body or field initializer
	    // runs. A subclass must set its state here and not rely on its own field initializers.
	    initArgsFromJSONInternal(jsonTask);
	}
	
	/**
	 * Convert an existing SyncTask to a JSON. This provides
	 * some general fields, then calls convertArgsToJSONInternal
	 * to add on any additional ones that this SyncTask requires.
	 * @return A JSON with this SyncTask's state.
	 */
	public final JSONObject convertArgsToJSON() {
		JSONObject jsonTask = new JSONObject();
		try {
            // Shared fields go in first, and the subclass then adds its keys to the same object.
            jsonTask.put(TIMES_TRIED, mTimesTried);

        } catch (Exception e) {
            LOGGER.error("Unable to save times tried to SyncTask " + mStringId, null);
        }
		
	    return convertArgsToJSONInternal(jsonTask);
	}
	
	/**
	* returns true if success, false, if failure.
 	*/
	public final boolean runTask() {
	    // Counted before running, so a run that throws still counts as a try.
	    mTimesTried++;
	    return runTaskInternal();
	}
	
	protected abstract boolean runTaskInternal();

    /**
     * Gets times this task has been tried so far
     */
    public final int getTimesTried() {
        return mTimesTried;
    }
    
    /**
     * Gets a unique string representation of this SyncTask.
     */
    public final String getStringId() {
        return mStringId;
    }
    
    /**
     * Hash the SyncTask based on its stringId
     */
    @Override
    public int hashCode() {
        // Must match equals: both depend only on the string id.
        return getStringId().hashCode();
    }
    
    /**
     * Two SyncTasks are equal if their StringIds are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof SyncTask) {
            return ((SyncTask)o).getStringId().equals(getStringId());
        }
        return false;
    }
	
}
