/*
 * Maps the environment resolved from an account's service host to the base URL of its template
 * service. The international PROD and STAGE environments and each _YX stage have their own host,
 * and every other environment falls through to the shared else URL. Resolution goes through
 * ServiceHostResolver, so an unknown host throws NoSuchElementException before any URL is chosen.
 */
package app.template

import com.evernote.client.Account2
import app.config.ServiceEnvironment
import app.service2.ServiceHostResolver

object TemplateUrls {
    @JvmStatic
    fun getBaseUrl(account: Account2): String {
        // PROD_YX and any environment not listed here take the else URL.
        return when (ServiceHostResolver.resolve(account.getInfo())) {
            ServiceEnvironment.PROD -> "https://templates.svc.www.notes-intl.example"
            ServiceEnvironment.STAGE -> "https://templates.svc.stage.notes-intl.example"
            // The _YX stage hosts follow one pattern with the /third/template path: "stage" for
            // STAGE_YX, and "stage-n" for STAGE1_YX through STAGE11_YX.
            ServiceEnvironment.STAGE_YX -> "https://stage.notes-cn.example/third/template"
            ServiceEnvironment.STAGE1_YX -> "https://stage-1.notes-cn.example/third/template"
            ServiceEnvironment.STAGE2_YX -> "https://stage-2.notes-cn.example/third/template"
            ServiceEnvironment.STAGE3_YX -> "https://stage-3.notes-cn.example/third/template"
            ServiceEnvironment.STAGE4_YX -> "https://stage-4.notes-cn.example/third/template"
            ServiceEnvironment.STAGE5_YX -> "https://stage-5.notes-cn.example/third/template"
            ServiceEnvironment.STAGE6_YX -> "https://stage-6.notes-cn.example/third/template"
            ServiceEnvironment.STAGE7_YX -> "https://stage-7.notes-cn.example/third/template"
            ServiceEnvironment.STAGE8_YX -> "https://stage-8.notes-cn.example/third/template"
            ServiceEnvironment.STAGE9_YX -> "https://stage-9.notes-cn.example/third/template"
            ServiceEnvironment.STAGE10_YX -> "https://stage-10.notes-cn.example/third/template"
            ServiceEnvironment.STAGE11_YX -> "https://stage-11.notes-cn.example/third/template"
            else -> "https://template.svc.app.notes-cn.example"
        }
    }
}
