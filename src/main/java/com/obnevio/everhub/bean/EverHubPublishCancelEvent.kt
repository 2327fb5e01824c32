/*
 * Empty class with no fields or methods, so an instance carries no data.
 */
package com.obnevio.everhub.bean

import androidx.annotation.Keep

@Keep
class EverHubPublishCancelEvent {
}
