/*
 * Tracks one background indexing thread at a time and starts, pauses, resumes and stops it through
 * synchronized methods on the single enum instance. Start and stop requests can be queued as
 * messages on a main-thread Handler, so a start can be delayed and a later request can cancel a
 * pending one. A shared static flag records that indexing was stopped or deferred.
 * startSearchIndex schedules work only while that flag is set or a resume is forced, and it clears
 * the flag once the work is scheduled.
 */
package com.evernote.offlineSearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.SyncService;
import com.evernote.util.SearchUtils;

import logging2.Logger2;

public enum SearchIndexManager {
	INSTANCE;

	protected static final Logger2 LOGGER = Logger2.forClass(SearchIndexManager.class);
	
	private SearchIndexThread mKeywordThread;

	private static final int MSG_START_SEARCH_INDEX = 1;
	private static final int MSG_STOP_SEARCH_INDEX = 2;
	
	private static final int DELAY_START_SEARCH_INDEX = 20 * 1000;
	
	/**
	 * True after indexing was paused, stopped, cleared or deferred by a sync. It is static, so
	 * every caller shares it.
	 */
	protected static boolean msRunningSearchIndexStopped = false;
	
	/**
	 * Bound to the main looper, so queued start and stop requests run on the main thread in the
	 * order they were posted.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        	switch (msg.what) {
            case MSG_START_SEARCH_INDEX:
				// While a sync runs, the start is skipped and the flag is set again, so a later
				// startSearchIndex call reschedules it.
				if (!SyncService.isSyncInProgress()) {
	        		startSearchIndexThread(Evernote.getAppContext());
				} else {
					msRunningSearchIndexStopped = true;
				}
                break;
                
            case MSG_STOP_SEARCH_INDEX:
                LOGGER.info("MSG_STOP_SEARCH_INDEX", null);
                stopSearchIndexThread();
                break;
            }
        }
    };

	public synchronized void cleanSearchDB(Account2 account) {
		LOGGER.info("cleanSearchDB()", null);

		if (mKeywordThread != null) {
			if (mKeywordThread.isAlive()) {
				LOGGER.info("stopSearchIndexThread()::stoping a running thread", null);
				mKeywordThread.interrupt();
				mKeywordThread = null;
			}
		}

		OfflineSearchIndex.clear(account);
	}

	public synchronized void clearSearchIndex(Account2 account) {
		LOGGER.info("clearSearchIndex()", null);
		// Pending messages are dropped first so that a queued start cannot relaunch indexing after
		// the clear.
		mHandler.removeMessages(MSG_STOP_SEARCH_INDEX);
		mHandler.removeMessages(MSG_START_SEARCH_INDEX);

		INSTANCE.cleanSearchDB(account);
		msRunningSearchIndexStopped = true;
	}
	
	public synchronized boolean isRunning() {
		boolean running = false;
		if (mKeywordThread != null) {
			if (mKeywordThread.isAlive()) {
				running = true;
			}
		}
		LOGGER.info("isRunning:" + running, null);
		return running;
	}
	
	public synchronized void pauseSearchIndexThread() {
		LOGGER.info("pauseSearchIndexThread()::pausing", null);
		if (isRunning()) {
			if (!mKeywordThread.isPaused()) {
				LOGGER.info("pauseSearchIndexThread()::Thread was running", null);
				mKeywordThread.pause();
			} else {
				LOGGER.info("pauseSearchIndexThread()::Thread was already paused", null);
			}
		} else {
			LOGGER.debug("pauseSearchIndexThread()::thread not running", null);
		}
		// Set even when no thread is running, so a later startSearchIndex call will restart
		// indexing.
		SearchIndexManager.msRunningSearchIndexStopped = true;
	}
	
	public synchronized void resumeSearchIndexThread(Context ctx) {
		if (isRunning()) {
			if (mKeywordThread.isPaused()) {
				LOGGER.info("pauseSearchIndexThread()::resuming a paused thread", null);
				mKeywordThread.resumeIndexing();
			}
		} else {
			// With no live thread, a new one is started; that start returns without doing anything
			// if offline search is disabled.
			startSearchIndexThread(ctx);
		}
		SearchIndexManager.msRunningSearchIndexStopped = false;
	}

	public synchronized void startSearchIndex(boolean delay, boolean forceResume) {
		mHandler.removeMessages(MSG_STOP_SEARCH_INDEX);
		// For example, delay true with a start already queued keeps that start's timing, while
		// delay false cancels it and posts an immediate start.
		if (msRunningSearchIndexStopped || forceResume) {
			if (delay) {
				if (!mHandler.hasMessages(MSG_START_SEARCH_INDEX)) {
					mHandler.sendEmptyMessageDelayed(MSG_START_SEARCH_INDEX, DELAY_START_SEARCH_INDEX);
				}
			} else {
				mHandler.removeMessages(MSG_START_SEARCH_INDEX);
				mHandler.sendEmptyMessage(MSG_START_SEARCH_INDEX);
			}
			SearchIndexManager.msRunningSearchIndexStopped = false;
		}
	}
	
	public synchronized void startSearchIndexThread(Context ctx) {
		if(!SearchUtils.isOfflineSearchEnabled()) {
			return ;
		}
		// Any live thread is interrupted before the reference is replaced, so the manager tracks
		// only the newest thread.
		stopSearchIndexThread();
		mKeywordThread = new SearchIndexThread(ctx);
		mKeywordThread.start();
	}
	
	public synchronized void stopSearchIndex() {
		if (isRunning()) {
			msRunningSearchIndexStopped = true;
			LOGGER.info("stopSearchIndex(): stopping a running search", null);
			mHandler.removeMessages(MSG_START_SEARCH_INDEX);
			mHandler.removeMessages(MSG_STOP_SEARCH_INDEX);
			// The stop runs later from the main-thread handler; clearing queued messages first
			// keeps an earlier start from running after it.
			mHandler.sendEmptyMessage(MSG_STOP_SEARCH_INDEX);
		}
	}
	
	public synchronized void stopSearchIndexThread() {
		if (isRunning()) {
			LOGGER.info("stopSearchIndexThread()::stopping a running thread", null);
			mKeywordThread.interrupt();
			mKeywordThread = null;
		}
	}
	
}
