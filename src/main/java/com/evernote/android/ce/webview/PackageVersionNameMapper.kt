/*
 * Extracts the versionName string from a PackageInfo, for use in RxJava map steps.
 */
package com.evernote.android.ce.webview

import android.content.pm.PackageInfo
import io.reactivex.functions.Function

object PackageVersionNameMapper : Function<PackageInfo, String> {
    override fun apply(packageInfo: PackageInfo): String = packageInfo.versionName
}
