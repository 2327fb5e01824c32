// Stand-in for the xiaojinzi Component router's com.xiaojinzi.component.impl.RouterRequest: one routing request, the
// context it starts from and its parameters.
package com.xiaojinzi.component.impl

import android.content.Context
import android.net.Uri
import android.os.Bundle

class RouterRequest(
    val rawContext: Context?,
    val uri: Uri,
    val bundle: Bundle?
)
