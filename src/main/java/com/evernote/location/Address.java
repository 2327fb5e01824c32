package com.evernote.location;

import android.content.Context;
import android.location.Geocoder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * A note's place as words: city, state and country (a note row's city, state and country columns).
 * EMPTY stands for no address (callers test isValid() instead of null). Passed in intents as a
 * Parcelable, next to the note's Position.
 */
public final class Address implements Parcelable {

    public static final Address EMPTY = new Address(null, null, null);

    @Nullable
    public final String mCity;
    @Nullable
    public final String mState;
    @Nullable
    public final String mCountry;

    public Address(@Nullable String city, @Nullable String state, @Nullable String country) {
        mCity = city;
        mState = state;
        mCountry = country;
    }

    /**
     * The address the device's geocoder gives for a position: the first match's locality, admin
     * area and country name. EMPTY for an invalid position or when the geocoder knows none.
     *
     * @throws IOException when the geocoder service cannot be reached
     */
    @NonNull
    public static Address reverseGeocode(@NonNull Context context, @NonNull Position position) throws IOException {
        if (!position.isValid() || !Geocoder.isPresent()) {
            return EMPTY;
        }
        List<android.location.Address> found = new Geocoder(context, Locale.getDefault())
                .getFromLocation(position.getLatitude(), position.getLongitude(), 1);
        if (found == null || found.isEmpty()) {
            return EMPTY;
        }
        android.location.Address first = found.get(0);
        return new Address(first.getLocality(), first.getAdminArea(), first.getCountryName());
    }

    /** True when any of city, state or country is known. */
    public boolean isValid() {
        return notEmpty(mCity) || notEmpty(mState) || notEmpty(mCountry);
    }

    private static boolean notEmpty(@Nullable String s) {
        return s != null && !s.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Address)) {
            return false;
        }
        Address other = (Address) o;
        return same(mCity, other.mCity) && same(mState, other.mState) && same(mCountry, other.mCountry);
    }

    private static boolean same(@Nullable String a, @Nullable String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        int h = mCity == null ? 0 : mCity.hashCode();
        h = 31 * h + (mState == null ? 0 : mState.hashCode());
        return 31 * h + (mCountry == null ? 0 : mCountry.hashCode());
    }

    @Override
    public String toString() {
        return "Address{city=" + mCity + ", state=" + mState + ", country=" + mCountry + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mCity);
        out.writeString(mState);
        out.writeString(mCountry);
    }

    public static final Creator<Address> CREATOR = new Creator<Address>() {
        @Override
        public Address createFromParcel(Parcel in) {
            return new Address(in.readString(), in.readString(), in.readString());
        }

        @Override
        public Address[] newArray(int size) {
            return new Address[size];
        }
    };
}
