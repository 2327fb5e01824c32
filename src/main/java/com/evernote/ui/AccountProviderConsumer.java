/*
 * Passes each account-change event from an RxJava stream to the plugin, along with the new current
 * account and whether the UI should refresh.
 */
package com.evernote.ui;

import com.evernote.client.AppAccountChangedEvent;

import io.reactivex.functions.Consumer;

class AccountProviderConsumer implements Consumer {

    final AppAccountProviderPlugin plugin;

    AccountProviderConsumer(AppAccountProviderPlugin appaccountproviderplugin) {
        plugin = appaccountproviderplugin;
    }

    @Override
    public void accept(Object obj) throws Exception {
        // The cast assumes the stream emits only AppAccountChangedEvent objects. Any other type
        // throws ClassCastException out of accept.
        AppAccountChangedEvent appaccountchangedevent = (AppAccountChangedEvent)obj;
        plugin.onAccountChanged(appaccountchangedevent.getCurrentAccount(), appaccountchangedevent.getShouldRefreshUI());
    }
}
