/*
 * Holds an immutable width and height pair that can be parsed from text such as "640x480" or
 * "640*480", ordered by area and passed through a Parcel. The area comparator also drives
 * compareTo, while AspectRatioComparator ranks sizes by how close their long/short ratio is to a
 * target.
 */
package com.evernote.android.camera.util;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.Comparator;

/**
 * Immutable class for describing width and height dimensions.
 */
public final class SizeSupport implements Comparable, Parcelable {

    public static final Parcelable.Creator<SizeSupport> CREATOR = new Creator<SizeSupport>() {
        @Override
        public SizeSupport createFromParcel(Parcel in) {
            // Reads width before height, the same order writeToParcel writes them, so swapping
            // either side would transpose every restored size.
            return new SizeSupport(in.readInt(), in.readInt());
        }

        @Override
        public SizeSupport[] newArray(int size) {
            return new SizeSupport[size];
        }
    };

    public static final Comparator<SizeSupport> COMPARE_SIZES_BY_AREA = new Comparator<SizeSupport>() {
        @Override
        public int compare(SizeSupport lhs, SizeSupport rhs) {
            // Widening to long before multiplying keeps large products exact, e.g. 65536x65536
            // gives 4294967296, which would wrap in int arithmetic and flip the sign of the
            // comparison.
            long diff = ((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
            return Long.signum(diff);
        }
    };

    private final int mWidth;

    private final int mHeight;

    public SizeSupport(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public static SizeSupport parseSize(String string) throws NumberFormatException {
        Preconditions.checkNotNull(string, "string must not be null");

        // '*' is searched first and 'x' only when no '*' exists; for "640x480" the separator is at
        // index 3, giving width 640 and height 480.
        int sep_ix = string.indexOf('*');
        if (sep_ix < 0) {
            sep_ix = string.indexOf('x');
        }

        if (sep_ix < 0) {
            invalidSize(string);
        }

        try {
            return new SizeSupport(Integer.parseInt(string.substring(0, sep_ix)), Integer.parseInt(string.substring(sep_ix + 1)));
        } catch (NumberFormatException e) {
            invalidSize(string);
            // invalidSize always throws, so this return is never reached and only satisfies the
            // compiler.
            return null;
        }
    }

    private static NumberFormatException invalidSize(String s) {
        throw new NumberFormatException(androidx.constraintlayout.core.motion.utils.b_2.b("Invalid Size: \"", s, "\""));
    }

    public int area() {
        return mWidth * mHeight;
    }

    /**
     * <p>Get the larger aspect ratio - either width/height or height/width.</p>
     *
     * @return longer side / shorter side
     */
    public double aspectRatio() {
        // Orientation does not matter: 640x480 and 480x640 both give 1.333..., and a zero shorter
        // side yields Infinity, or NaN for 0x0, under double division.
        double w = Math.max(mWidth, mHeight), h = Math.min(mWidth, mHeight);
        return w / h;
    }

    public int longerSide() {
        return Math.max(mWidth, mHeight);
    }

    @Override
    public int compareTo(@NonNull Object another) {
        // Ordering uses area alone, so 640x480 and 480x640 compare as 0 even though equals reports
        // them different.
        return COMPARE_SIZES_BY_AREA.compare(this, (SizeSupport) another);
    }

    public int shorterSide() {
        return Math.min(mWidth, mHeight);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }

        if (this == obj) {
            return true;
        }

        if (obj instanceof SizeSupport) {
            SizeSupport other = (SizeSupport) obj;
            return mWidth == other.mWidth && mHeight == other.mHeight;
        }

        return false;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    @Override
    public int hashCode() {
        // Rotates width by 16 bits before XOR with height, so 1x2 hashes to 65536 ^ 2 = 65538
        // while 2x1 hashes to 131073 ^ 1 = 131072.
        int un = (mWidth << 16) | (mWidth >>> 16);
        return un ^ mHeight;
    }

    @Override
    public String toString() {
        return mWidth + "x" + mHeight;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }

    public static class AspectRatioComparator implements Comparator<SizeSupport> {

        private final double targetRatio;

        public AspectRatioComparator(double targetRatio) {
            this.targetRatio = targetRatio;
        }

        @Override
        public int compare(SizeSupport lhs, SizeSupport rhs) {
            // A smaller distance sorts first; with target 1.333, 640x480 (distance 0) comes before
            // 1280x720 (distance about 0.444).
            double lDiff = Math.abs(targetRatio - lhs.aspectRatio());
            double rDiff = Math.abs(targetRatio - rhs.aspectRatio());
            return Double.compare(lDiff, rDiff);
        }

    }

}
