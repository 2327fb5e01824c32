package com.evernote.ui

import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.fakes.RoboMenuItem
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class NewProfileActivityTest {

    @Test
    fun theNameTypedInTheEditorShowsInTheHeader() {
        val accounts = AccountUtils.accountManager()
        val account = accounts.createAccount(42)
        accounts.addAndActivateAccount(account, accounts.createAccountComponent(account))
        // HomePageActivity opens the profile editor from the avatar with the account in the intent
        val intent = Intent(RuntimeEnvironment.getApplication(), NewProfileActivity::class.java)
        accounts.putAccountInIntent(intent, account)
        val activity = Robolectric.buildActivity(NewProfileActivity::class.java, intent).create().get()

        activity.findViewById<EditText>(R.id.full_name_edit).setText("Ann Lee")
        assertEquals("Ann Lee", activity.findViewById<TextView>(R.id.full_name_view).text.toString())
    }

    @Test
    fun aNameEditedBeforeARotationIsSentAsTheNewNicknameOnSave() {
        // the account's web API records each profile update
        val bodies = CopyOnWriteArrayList<String>()
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/third/profile/public/restful/public-user-profile") { exchange ->
                bodies.add(exchange.requestBody.readBytes().decodeToString())
                val body = "{}".toByteArray()
                exchange.sendResponseHeaders(200, body.size.toLong()); exchange.responseBody.use { it.write(body) }
            }
            start()
        }
        val accounts = AccountUtils.accountManager()
        val account = accounts.createAccount(42)
        accounts.addAndActivateAccount(account, accounts.createAccountComponent(account))
        account.accountInfo.setServiceUrl("http://127.0.0.1:${server.address.port}", true)
        val intent = Intent(RuntimeEnvironment.getApplication(), NewProfileActivity::class.java)
        accounts.putAccountInIntent(intent, account)
        val controller = Robolectric.buildActivity(NewProfileActivity::class.java, intent).create()

        controller.get().findViewById<EditText>(R.id.full_name_edit).setText("Ann Lee")
        val activity = controller.recreate().get()
        activity.onOptionsItemSelected(RoboMenuItem(R.id.save))
        val deadline = System.currentTimeMillis() + 15000
        while (bodies.isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        server.stop(0)

        assertEquals("Ann Lee", JSONObject(bodies.single()).optString("nickname"))
    }
}
