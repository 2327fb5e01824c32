/*
 * Times start/stop pairs keyed by an int id, with NO_ID as the key for the plain start and stop
 * calls, and adds each finished interval in nanoseconds to a running total and count. Averages and
 * the last interval are reported in milliseconds. A skip count makes the next stops count down
 * instead of recording, and starts are ignored while it is positive. Public methods lock the
 * instance, and the Parcel constructor reads fields in the same order writeToParcel writes them.
 */
package com.evernote.android.camera.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Random;

public class TimeTracker implements Parcelable {

    public static final Parcelable.Creator<TimeTracker> CREATOR = new Parcelable.Creator<TimeTracker>() {
        @Override
        public TimeTracker createFromParcel(Parcel source) {
            return new TimeTracker(source);
        }

        @Override
        public TimeTracker[] newArray(int size) {
            return new TimeTracker[size];
        }
    };

    private static final int NO_ID = Integer.MIN_VALUE;

    private static final Random RANDOM = new Random();

    private int mSkipCount;

    private final SparseLongArraySupport mStartTimes;

    private long mTime;

    private long mLastTime;

    private int mCount;

    public TimeTracker() {
        mSkipCount = 0;
        mStartTimes = new SparseLongArraySupport();
    }

    protected TimeTracker(Parcel in) {
        mSkipCount = in.readInt();
        mStartTimes = in.readParcelable(SparseLongArraySupport.class.getClassLoader());
        mTime = in.readLong();
        mLastTime = in.readLong();
        mCount = in.readInt();
    }

    private synchronized long startTimeOf(int id) {
        // A -1 value marks an id with no pending start; stopWithId returns early when it sees a
        // negative start.
        return mStartTimes.get(id, -1L);
    }

    public void cancelStart() {
        synchronized (this) {
            mStartTimes.delete(NO_ID);
        }
    }

    public synchronized long averageTimeMillis() {
        if (mCount == 0) {
            return 0;
        }

        // Converts to milliseconds before dividing by the count, using integer division: 5,000,000
        // ns over 2 stops gives 5 / 2 = 2 ms.
        return mTime / 1000000L / mCount;
    }

    public synchronized int getCount() {
        return mCount;
    }

    public synchronized long lastTimeMillis() {
        return mLastTime / 1000000L;
    }

    public synchronized void reset() {
        mSkipCount = 0;
        mStartTimes.clear();
        mTime = 0;
        mLastTime = 0;
        mCount = 0;
    }

    public synchronized void setSkipCount(int skip) {
        // With no skip active, a pending default start is stopped and counted before the new skip
        // takes effect, so that interval is not lost.
        if (mSkipCount <= 0) {
            // not skipping yet, so stop the pending start first
            long start = startTimeOf(NO_ID);
            if (start >= 0) {
                stop();
            }
        }

        mSkipCount = skip;
    }

    public synchronized void start() {
        startWithId(NO_ID);
    }

    public synchronized void startWithId(int id) {
        // Starts made while skipping are dropped, so a later matching stop finds no start.
        if (mSkipCount <= 0) {
            mStartTimes.put(id, System.nanoTime());
        }
    }

    public synchronized int startWithRandomId() {
        // A random id equal to an id that is already pending replaces that start time.
        int id = RANDOM.nextInt();
        startWithId(id);
        return id;
    }

    public synchronized void stop() {
        stopWithId(NO_ID);
    }

    public synchronized void stopWithId(int id) {
        if (mSkipCount > 0) {
            // Each stop during skipping uses up one skip and records nothing.
            mSkipCount--;
        } else {
            long start = startTimeOf(id);
            if (start < 0) {
                return;
            }
            long time = System.nanoTime();
            mLastTime = time - startTimeOf(id);
            mTime += mLastTime;
            mCount++;
            // Removing the entry makes a second stop with the same id find no start and return
            // without counting.
            mStartTimes.delete(id);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mSkipCount);
        dest.writeParcelable(mStartTimes, flags);
        dest.writeLong(mTime);
        dest.writeLong(mLastTime);
        dest.writeInt(mCount);
    }

}
