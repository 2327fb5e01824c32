package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * The discovery config fetched before the home page: how often card groups and courses are put
 * among the feeds, and the tags offered in the interest survey. The defaults stand until a fetch
 * returns.
 */
@Keep
public class EverhubConfig {

    /** A card group after every this many feeds. */
    public int cardHolderInterval = 6;

    /** A course after every this many feeds; never 0. */
    public int curriculumInterval = 3;

    /** The tags a new user may pick in the survey; none means no survey. */
    public List<String> tagOfInterestOption;
}
