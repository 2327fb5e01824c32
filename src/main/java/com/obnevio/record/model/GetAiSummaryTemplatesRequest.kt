/*
 * Request body for getAiSummaryTemplates. It has no fields, so it sends no parameters.
 */
package com.obnevio.record.model

import androidx.annotation.Keep

@Keep
class GetAiSummaryTemplatesRequest
