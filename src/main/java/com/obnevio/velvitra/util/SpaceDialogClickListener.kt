/*
 * Handles a dialog button press: shows a progress indicator, then asks VelvitraRequest to verify
 * the space key, passing a JoinRequestCallback built from owner and spaceId.
 */
package com.obnevio.velvitra.util

import android.content.DialogInterface
import com.obnevio.velvitra.request.VelvitraRequest

class SpaceDialogClickListener(val spaceId: String, val timestamp: String, val key: String, val owner: VelviTraManager) :
    DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        ProgressHelper.show()
        // Creates the shared VelvitraRequest on first use so the call below has an instance.
        if (VelvitraRequest.instance == null) {
            synchronized(VelvitraRequest::class.java) {
                VelvitraRequest.instance = VelvitraRequest()
            }
        }
        VelvitraRequest.instance!!.verifySpaceKey(spaceId, timestamp, key, JoinRequestCallback(owner, spaceId))
    }

}
