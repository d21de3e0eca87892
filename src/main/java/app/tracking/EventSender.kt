/*
 * Posts an event payload as JSON to a configured endpoint through one shared OkHttp client and
 * reports the outcome to a CsvLogFile listener. send checks connectivity first, counts the
 * payload's JsonArray values and wraps the listener in a CsvLogFile callback with that count. It
 * then builds the signed query string, loads the endpoint into the shared SdkState config and
 * enqueues the request asynchronously. getClient builds the client lazily, once, with its
 * interceptor and timeouts.
 */
package app.tracking

import app.callback.CsvLogFile
import app.common.RequestHelper
import core.SdkInitializer
import app.events.SdkState
import app.tracking.payload.EventPayload
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import android.content.Context
import android.net.ConnectivityManager
import com.google.gson.JsonArray
import java.util.concurrent.TimeUnit

object EventSender {
    val MEDIA_TYPE_JSON: MediaType = MediaType.get("application/json; charset=utf-8")

    @JvmField
    @Volatile
    var client: OkHttpClient? = null

    fun getClient(): OkHttpClient? {
        if (client == null) {
            synchronized(EventSender::class.java) {
                if (client == null) {
                    val builder: OkHttpClient.Builder = OkHttpClient.Builder()
                    builder.interceptors().add(RequestHelper.instance)
                    builder.connectTimeout(15L, TimeUnit.SECONDS)
                    builder.readTimeout(60L, TimeUnit.SECONDS)
                    builder.writeTimeout(60L, TimeUnit.SECONDS)
                    client = builder.build()
                }
            }
        }
        return client
    }

    fun send(context: Context?, payload: EventPayload, listener: CsvLogFile) {
        if (context != null) {
            // With a context and no network, onResult(true) is reported and nothing is sent. A
            // null context skips this check entirely.
            if (!isNetworkAvailable(context)) {
                listener.onResult(true)
                return
            }
        }

        // Stays 0 when values is null. A payload whose array holds 5 events gives a callback count
        // of 5.
        var size = 0
        if (payload.values != null) {
            size = (payload.values as JsonArray).size()
        }
        val callback = CsvLogFile(listener, context, size)

        try {
            val json = payload.buildSignedQuery(context)

            val config = SdkState.getInstance().config
            // The endpoint is read from SdkInitializer only while the shared config lacks it,
            // defaulting to "", and is then reused by later sends.
            if (config.endpoint == null) {
                config.endpoint = SdkInitializer.getString(
                    "B2rX1roax",
                    ""
                )
            }
            val url = config.endpoint
            val client = getClient()
            val builder: Request.Builder = Request.Builder()
            builder.url(url)
            val body = RequestBody.create(MEDIA_TYPE_JSON, json)
            builder.post(body)
            builder.header("Content-Encoding", "gzip")
            val request = builder.build()
            val call = client!!.newCall(request)
            // enqueue returns at once. The response or failure reaches the CsvLogFile callback,
            // not this method.
            call.enqueue(callback)
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onResult(false)
        }
    }

    /**
     * Returns false when there is no active network, when it reports unavailable, or when the
     * lookup throws.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        var isAvailable = false

        try {
            val connectivityManager =

                context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null && networkInfo.isAvailable) {
                isAvailable = true
            }
        } catch (t: Throwable) {
            t.printStackTrace()
        }

        return isAvailable
    }
}
