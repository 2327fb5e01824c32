/*
 * Wraps an account to give the base URL of its template service and whether its environment counts
 * as production. Both properties are recomputed on every read. url defers to
 * TemplateUrls.getBaseUrl. isProduction resolves the account's service host through
 * ServiceHostResolver, which throws NoSuchElementException for an unknown host.
 */
package app.template

import com.evernote.client.Account2
import app.config.ServiceEnvironment
import app.service2.ServiceHostResolver

class TemplateEndpoint(private val account: Account2) {
    val url: String
        get() {
            return TemplateUrls.getBaseUrl(account)
        }

    val isProduction: Boolean
        get() {
            // Only the _YX environments, staging ones included, give true; PROD and STAGE give
            // false.
            return when (ServiceHostResolver.resolve(account.getInfo())) {
                ServiceEnvironment.STAGE_YX,
                ServiceEnvironment.PROD_YX,
                ServiceEnvironment.STAGE1_YX,
                ServiceEnvironment.STAGE2_YX,
                ServiceEnvironment.STAGE3_YX,
                ServiceEnvironment.STAGE4_YX,
                ServiceEnvironment.STAGE5_YX,
                ServiceEnvironment.STAGE6_YX,
                ServiceEnvironment.STAGE7_YX,
                ServiceEnvironment.STAGE8_YX,
                ServiceEnvironment.STAGE9_YX,
                ServiceEnvironment.STAGE10_YX,
                ServiceEnvironment.STAGE11_YX -> true
                else -> false
            }
        }
}
