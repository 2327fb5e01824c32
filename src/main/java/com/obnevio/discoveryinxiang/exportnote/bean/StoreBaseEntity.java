/*
 * Base for stored entities whose identity is the string under the JSON key "uniquecheck": two
 * entities are equal when those strings match.
 */
package com.obnevio.discoveryinxiang.exportnote.bean;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class StoreBaseEntity {
    @SerializedName("uniquecheck")
    protected String uniquecheck;

    public String getUniquecheck() {
        return uniquecheck;
    }

    public void setUniquecheck(String uniquecheck) {
        this.uniquecheck = uniquecheck;
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o)
            return true;
        if (!(o instanceof StoreBaseEntity))
            return false;
        // The receiver's uniquecheck must be non-null here, because equals is called on it
        // directly; the argument's value may be null.
        return uniquecheck.equals(((StoreBaseEntity) o).getUniquecheck());
    }
}
