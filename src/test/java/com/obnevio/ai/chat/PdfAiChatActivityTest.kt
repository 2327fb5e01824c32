package com.obnevio.ai.chat

import android.content.Context
import android.net.ConnectivityManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PdfAiChatActivityTest {

    @Test
    fun offlineTheChatOpensWithTheNetworkHintInsteadOfAnalyzing() {
        val controller = Robolectric.buildActivity(PdfAiChatActivity::class.java)
        for (context in listOf(RuntimeEnvironment.getApplication(), controller.get())) {
            shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setActiveNetworkInfo(null)
        }
        val activity = controller.setup().get()

        val list = activity.findViewById<RecyclerView>(R.id.pdf_ai_rv)
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        assertEquals(1, adapter.itemCount)
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(0))
        adapter.bindViewHolder(holder, 0)
        val text = holder.itemView.findViewById<TextView>(R.id.pdf_ai_content).text.toString()
        assertEquals(activity.getString(R.string.pdf_ai_error_tip_network_unreachable), text)
    }
}
