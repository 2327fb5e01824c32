package com.evernote.location;

import android.content.ContentValues;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * A note's geographic position: latitude and longitude in degrees and, when known, the altitude
 * in metres. EMPTY stands for no position (callers test isValid() instead of null). Written to a
 * note's latitude, longitude and altitude columns, and passed in intents as a Parcelable.
 */
public final class Position implements Parcelable {

    public static final Position EMPTY = new Position(Double.NaN, Double.NaN, null);

    private final double latitude;
    private final double longitude;
    @Nullable
    private final Double altitude;

    public Position(double latitude, double longitude) {
        this(latitude, longitude, null);
    }

    public Position(double latitude, double longitude, @Nullable Double altitude) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.altitude = altitude;
    }

    public Position(@NonNull Position position) {
        this(position.latitude, position.longitude, position.altitude);
    }

    /** The location's position; EMPTY for a null location. */
    @NonNull
    public static Position fromLocation(@Nullable Location location) {
        if (location == null) {
            return EMPTY;
        }
        return new Position(location.getLatitude(), location.getLongitude(),
                location.hasAltitude() ? Double.valueOf(location.getAltitude()) : null);
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Nullable
    public Double getAltitude() {
        return altitude;
    }

    /** True for a real position: latitude within ±90 and longitude within ±180 degrees. */
    public boolean isValid() {
        return latitude >= -90 && latitude <= 90 && longitude >= -180 && longitude <= 180;
    }

    /**
     * Puts the position into a note row's latitude, longitude and altitude columns (the same in the
     * notes and linked_notes tables); an invalid position clears them.
     */
    public void writeTo(@NonNull ContentValues values, boolean isLinked) {
        if (isValid()) {
            values.put("latitude", latitude);
            values.put("longitude", longitude);
            values.put("altitude", altitude);
        } else {
            values.putNull("latitude");
            values.putNull("longitude");
            values.putNull("altitude");
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeDouble(latitude);
        out.writeDouble(longitude);
        out.writeValue(altitude);
    }

    public static final Creator<Position> CREATOR = new Creator<Position>() {
        @Override
        public Position createFromParcel(Parcel in) {
            return new Position(in.readDouble(), in.readDouble(), (Double) in.readValue(Double.class.getClassLoader()));
        }

        @Override
        public Position[] newArray(int size) {
            return new Position[size];
        }
    };
}
