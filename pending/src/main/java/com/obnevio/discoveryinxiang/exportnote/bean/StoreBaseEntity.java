package com.obnevio.discoveryinxiang.exportnote.bean;

import androidx.annotation.Nullable;

import se.a_2;

/**
 * Equality rests only on uniquecheck, so the receiver's uniquecheck must be non-null before equals
 * is called.
 */
public class StoreBaseEntity {
    @a_2("uniquecheck")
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
        return uniquecheck.equals(((StoreBaseEntity) o).getUniquecheck());
    }
}
