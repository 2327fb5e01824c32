/*
 * RxJava consumer that sets ImageDownscaler.showFlag from each emitted Integer, then refreshes the
 * renderer.
 */
package com.evernote.ui;

import io.reactivex.functions.Consumer;

class ShowFlagConsumer implements Consumer {

    final ImageDownscaler downscaler;

    ShowFlagConsumer(ImageDownscaler downscaler) {
        this.downscaler = downscaler;
    }

    @Override
    public void accept(Object o) throws Exception {
        int intValue = (Integer) o;
        // Only the values 0 through 3 turn the flag on; for example, 2 gives true, while 4 or -1
        // gives false.
        downscaler.showFlag = intValue == 0 || intValue == 1 || intValue == 2 || intValue == 3;
        downscaler.renderer.refresh();
    }
}
