/*
 * Implements ChannelSetup with every method left empty, so calls made through it create or delete
 * no notification channels.
 */
package app.notification

import android.content.Context
import com.evernote.client.Account2

object NoOpChannelSetup : ChannelSetup {

  override fun initGlobalChannels(context: Context) {
    // no operation
  }

  override fun deleteAccountChannels(context: Context, account: Account2) {
    // no operation
  }

  override fun createAccountChannels(context: Context, account: Account2) {
    // no operation
  }
}
