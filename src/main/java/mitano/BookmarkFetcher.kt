/*
 * Fetches a web page and builds a PageInfo preview holding its title, description, first PNG image
 * and an icon, with both images as base64 data URIs. fetchPage returns an Observable whose body
 * does all the work on subscription: Jsoup parses the page, then each field is filled, and images
 * load through Glide's blocking get before encodeBitmap turns them into strings. A throw before
 * onNext, such as no network, a failed parse or a failed image load, reaches the subscriber as
 * onError. Failures in the description and icon steps are swallowed. Parsing and loading block, so
 * subscribe on a background scheduler.
 */
package mitano

import android.content.Context
import android.graphics.Bitmap
import com.bumptech.glide.Glide
import com.evernote.ui.helper.DisplayUtils
import codec.Base64Codec
import io.reactivex.internal.operators.observable.ObservableCreate
import logging3.Timber as Logger
import io.reactivex.Observable as Observable2
import io.reactivex.plugins.RxJavaPlugins as ObservableFactory
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import java.util.regex.Pattern
import org.jsoup.Jsoup

class BookmarkFetcher(private val context: Context) {
    private var url: String = ""

    /**
     * Mutable holder filled field by field; fields that are not found keep their defaults.
     */
    class PageInfo {
        var image = ""
        var description = ""
        var icon = ""
        var title = ""
        var id = ""

    }

    fun fetchPage(url:String):Observable2<PageInfo> {
        this.url = url
        return  ObservableFactory.onAssembly(ObservableCreate<PageInfo> {emitter ->

            if(DisplayUtils.isNetworkUnreachable(context)) throw DisplayUtils.NetworkUnavailableException("network unavailable !")
            val info = PageInfo()
            // Blocking fetch with a 5000 ms timeout; a timeout or HTTP error throws and ends the
            // stream with onError.
            val doc = Jsoup.parse(URL(url), 5*1000);
            info.title = doc.title();

            // image
            val bodyElements = doc.body().select("img[src\$=.png]")
            // abs:src resolves a relative src against the page URL, so the image loads from a full
            // address.
            var imageUrl  = if (bodyElements.size > 0) bodyElements[0].attr("abs:src") else "";
            if (imageUrl.isNotEmpty()) {
                val tmp = encodeBitmap(loadBitmap(imageUrl), "jpeg")
                if (tmp != null) {
                    info.image = tmp
                    // The id is the decimal hashCode of the encoded image string, so identical
                    // images give identical ids.
                    info.id = Integer.toString(info.image.hashCode())
                }
            }

            // description
            try {
                // Takes the first description meta tag; with none, indexing [0] throws and the
                // catch leaves the field at its default.
                info.description = doc.select ("meta[name=description]")[0].attr("content");
            } catch (t: Throwable) {
                // ignored, the description stays empty
            }

            // icon
            var iconUrl : String? = null
            try {
                // A single leading slash is dropped so the path can later be prefixed with the
                // domain, while protocol-relative //host URLs are kept. Example: /favicon.png
                // becomes favicon.png.
                iconUrl = doc.head().select("link[href~=.*\\.(ico|png)]")?.first()?.attr("href")
                if (iconUrl != null && iconUrl.startsWith("/") && !iconUrl.startsWith("//")) {
                        iconUrl = iconUrl.substring(1)
                }
            } catch (t: Throwable) {
                // ignored
            }
            try {
                // Second choice, tried only when no link icon was found: the content of meta
                // itemprop=image.
                if  (iconUrl == null || iconUrl.isEmpty()) {
                    iconUrl = doc.head().select("meta[itemprop=image]")?.first()?.attr("content")
                }
            } catch (t: Throwable) {
                // ignored
            }
            var domain = "";
            try {
                val domainRegex = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+"); // domain name extractor
                val matcher = domainRegex.matcher(url);
                if (matcher.find()) {
                    domain = matcher.group();
                }
            } catch (t: Throwable) {
                // ignored
            }

            try {
                if (iconUrl == null || iconUrl.isEmpty()) {
                    // Last fallback: the conventional favicon path on the page's domain.
                    iconUrl = "$domain/favicon.ico"
                }
            } catch (t: Throwable) {
                // ignored
            }

            // the icon is optional, so failures while loading it are ignored
            try {
                var iconUrlHttp = iconUrl
                if (iconUrlHttp != null) {
                    if (!iconUrl!!.contains(domain) && !iconUrl!!.startsWith("//") && !iconUrl!!.startsWith("http")) {
                                iconUrlHttp = domain + "/" + iconUrl;
                            }
                            if (!iconUrl!!.startsWith("http")) {
                                if (iconUrl!!.startsWith("//")) {
                                    iconUrlHttp = "https:" + iconUrlHttp;
                                } else {
                                    iconUrlHttp = "https://" + iconUrlHttp;
                                }
                            }
                            if (Logger.isLoggable(3, null)) {
                                Logger.log(3, null, null, "InsertBookmarkHelpericoUrl  - " + iconUrlHttp);
                            }
                            val encodedIcon = encodeBitmap(loadBitmap(iconUrlHttp), "jpeg");
                            if (encodedIcon != null) {
                                info.icon = encodedIcon;
                            }
                        }
            } catch (t: Throwable) {
                // ignored
            }
            // Reached only if fetching, the title and the image load did not throw; the
            // description and icon steps cannot stop it.
            emitter.onNext(info);
            emitter.onComplete();
        })
    }

    private fun loadBitmap(url: String?):Bitmap? {
        if (url != null) {
            // get() blocks until Glide has decoded the bitmap, sized for 300x150, and throws on
            // failure, which propagates to the caller.
            return Glide.with(context)
                    .asBitmap()
                    .load(url)
                    .submit(300,150)
                    .get()
        } else {
            return null
        }
    }

    private fun encodeBitmap(bmp: Bitmap?,type:String): String? {
        var byte_arr: ByteArrayOutputStream? = null
        var  image: String? = null
        try {
            if (bmp != null) {
                byte_arr = ByteArrayOutputStream()
                bmp.getHeight()
                // Always JPEG at quality 50; the type argument only labels the data URI.
                bmp.compress(Bitmap.CompressFormat.JPEG, 50, byte_arr)
                byte_arr.flush()
                byte_arr.close()
                val imageInByte = byte_arr.toByteArray()
                image = Base64Codec.encode(imageInByte)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                if (byte_arr != null) {
                    byte_arr.flush()
                    byte_arr.close()
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        if (image != null) {
            if (image.isNotEmpty()) {
                val matcher = Pattern.compile("\\s*|\t|\r|\n").matcher(image)
                if (matcher.find()) {
                    // Strips whitespace and line breaks from the Base64 text so the data URI is
                    // one unbroken string.
                    image = matcher.replaceAll("")
                }
            }
        }
        // The result looks like data:image/jpeg;base64, followed by the encoded text.
        return "data:image/" + type + ";base64," + image
    }
}
