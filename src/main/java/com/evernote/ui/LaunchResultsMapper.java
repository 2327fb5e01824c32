package com.evernote.ui;

import io.reactivex.functions.Function;

/**
 * Ends the launch checks of HomeActivity (the OEM check and the network check): logs what each
 * recorded and gives the results on.
 */
class LaunchResultsMapper implements Function<Object, HomeActivity.LaunchResults> {

    final HomeActivity.LaunchResults results;

    LaunchResultsMapper(HomeActivity.LaunchResults results) {
        this.results = results;
    }

    @Override
    public HomeActivity.LaunchResults apply(Object value) throws Exception {
        HomeActivity.LOG.debug("jalriDexObservable(): done - oemResult = " + results.oemResult
                + "; networkResult = " + results.networkResult, null);
        return results;
    }
}
