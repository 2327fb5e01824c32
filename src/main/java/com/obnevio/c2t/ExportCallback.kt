/*
 * Receives the syncImport reply. Both outcomes first dismiss the progress dialog, then success
 * goes to handleExportResponse and failure to reportExportFailed.
 */
package com.obnevio.c2t

import app.net.callback.ResponseHandler as Callback

class ExportCallback(private val exportType: Int) : Callback() {
    override fun onSuccess(status: Int, responseData: String?) {
        C2tExporter.dismissProgress()
        C2tExporter.handleExportResponse(responseData, exportType)
    }

    override fun onFailure(code: Int, reason: String?) {
        C2tExporter.dismissProgress()
        C2tExporter.reportExportFailed(exportType)
    }
}
