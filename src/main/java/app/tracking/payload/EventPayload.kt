/*
 * Holds one of several value shapes chosen by type and reuses values, size and cache with a
 * different meaning for each shape. Type 3 is an event batch, type 2 an HTTP status line and type
 * 0 a path through serial descriptors. For event batches, buildSignedQuery builds a device block
 * once and keeps it in cache, then wraps it with app id, timestamp and token. It signs the wrapper
 * by flattening it through appendJson, appending a sign key and taking an MD5 hex digest. It
 * attaches the event array only after signing.
 */
package app.tracking.payload

import core.DeviceIdProvider
import app.common.LanguageUtil
import app.common.RequestHelper
import core.SdkInitializer
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Build
import android.text.TextUtils
import app.events.AppsFlyerTracker
import app.events.DeviceUtil
import app.events.SdkState
import app.model.StatusResult
import com.appsflyer.AppsFlyerLib
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.StructureKind
import okhttp3.Protocol
import java.security.MessageDigest
import java.util.TreeSet

class EventPayload(val type: Int) {
    /**
     * Holds a JsonArray for type 3, a Protocol for type 2, and an Array<Any?> for the path shape;
     * build reads it as String.
     */
    var values: Any? = null
    /**
     * Holds the event count for type 3 and the status code for type 2. For the path shape it is
     * the last index, since toPathString walks 0 through size inclusive.
     */
    var size: Int = 0
    /**
     * Holds the device JsonObject once buildSignedQuery has run, the message for type 2, the
     * IntArray of indices for the path shape, and a Long for build.
     */
    var cache: Any? = null

    constructor(elements: JsonArray?, size: Int) : this(3) {
        // A null array becomes empty, so EventSender counts 0 and "pspt" is sent as [] rather than
        // null.
        values = elements ?: JsonArray()
        this.size = size
    }

    constructor(protocol: Protocol, code: Int, message: String) : this(2) {
        values = protocol
        this.size = code
        cache = message
    }

    override fun toString(): String {
        when (type) {
            0 -> return toPathString()
            2 -> {
                val result = StringBuilder()
                // Only HTTP_1_0 prints "HTTP/1.0"; any other protocol prints "HTTP/1.1". For
                // example, (HTTP_1_1, 404, "Not Found") gives "HTTP/1.1 404 Not Found".
                if (values === Protocol.HTTP_1_0) {
                    result.append("HTTP/1.0")
                } else {
                    result.append("HTTP/1.1")
                }
                result.append(' ')
                    .append(size)
                    .append(' ')
                    .append(cache as String?)
                return result.toString()
            }
        }
        return super.toString()
    }

    fun buildSignedQuery(context: Context?): String {
        val result = JsonObject()
        // Later calls on the same payload reuse this block, including its "al1k" count. Only the
        // outer fields, such as timestamp and sign, change between calls.
        var config = cache as JsonObject?
        if (config == null) {
            config = JsonObject()
            val idProvider = DeviceIdProvider.instance
            config.addProperty(
                "za7a",
                idProvider.getDeviceId()
            )
            config.addProperty("al1k", size.toString())
            if (TextUtils.isEmpty(DeviceUtil.brand)) {
                val brand = Build.BRAND
                if (brand != null) {
                    DeviceUtil.brand = brand.toLowerCase()
                }
            }
            config.addProperty("kxfv", DeviceUtil.brand)
            config.addProperty("qide", Build.VERSION.SDK_INT.toString())
            config.addProperty("t67v", LanguageUtil.getLanguage())
            config.addProperty("x074", idProvider.getDeviceId())
            // The model is computed once per process and prefixed with the lowercased brand when
            // it lacks it. Brand "abc" with model "Z9" gives "abc z9", and an empty model gives
            // "".
            if (TextUtils.isEmpty(DeviceUtil.model)) {
                var tmp = ""
                val model = Build.MODEL
                if (!TextUtils.isEmpty(model)) {
                    tmp = model.toLowerCase()
                    val brand = Build.BRAND.toLowerCase()
                    if (!tmp.contains(brand)) {
                        tmp = brand + " " + tmp
                    }
                }
                DeviceUtil.model = tmp
            }
            config.addProperty("i2gh", DeviceUtil.model)
            var sdkConfig = SdkState.getInstance().config
            // This value, like the device and client keys below, is loaded from SdkInitializer
            // once, defaulting to "", and then kept in the shared config.
            if (sdkConfig.userKey == null) {
                sdkConfig.userKey = SdkInitializer.getString("oet4hXpM", "")
            }
            config.addProperty("rd3i", sdkConfig.userKey)
            config.addProperty("v214", 1)
            var s: String? = null
            if (context != null) {
                val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE)
                    as ConnectivityManager?
                if (cm != null) {
                    try {
                        val networks: Array<NetworkInfo> = cm.allNetworkInfo
                        val count = networks.size

                        // Takes the type name of the first CONNECTED network. With no context,
                        // none connected, or a throwing lookup, s stays null and Gson stores
                        // "f434" as JSON null.
                        for (index in 0 until count) {
                            val info = networks[index]
                            if (info.state === NetworkInfo.State.CONNECTED) {
                                s = info.typeName
                                break
                            }
                        }
                    } catch (e: Throwable) {
                        // the network type stays unset
                    }
                }
            }

            config.addProperty("f434", s)
            sdkConfig = SdkState.getInstance().config
            if (sdkConfig.deviceKey == null) {
                sdkConfig.deviceKey = SdkInitializer.getString("B6h6VMMvu", "")
            }
            config.addProperty(
                "e4cm",
                sdkConfig.deviceKey
            )
            sdkConfig = SdkState.getInstance().config
            if (sdkConfig.clientKey == null) {
                sdkConfig.clientKey = SdkInitializer.getString("KscrGaB9", "")
            }
            config.addProperty(
                "bp5d",
                sdkConfig.clientKey
            )
            var appsFlyerId: String?
            if (!TextUtils.isEmpty(AppsFlyerTracker.userId)) {
                appsFlyerId = AppsFlyerTracker.userId
            } else {
                appsFlyerId = AppsFlyerLib.getInstance().getAppsFlyerUID(context)
                AppsFlyerTracker.userId = appsFlyerId
            }
            config.addProperty("af_id", appsFlyerId)
            cache = config
        }

        result.addProperty("n1vr", "1")
        var sdkConfig = SdkState.getInstance().config
        // An appId of 0 counts as not loaded, so a stored 0 is looked up again on every call.
        if (sdkConfig.appId == 0) {
            sdkConfig.appId = SdkInitializer.getInt("ruLGb6AH", 0)
        }
        result.addProperty(
            "app_id",
            sdkConfig.appId
        )
        // The timestamp is part of the signed text, so every call produces a different sign.
        result.addProperty("timestamp", RequestHelper.getTimestamp())
        result.addProperty("fad3", DeviceUtil.getToken())
        result.add("m1kb", config)
        result.addProperty("zu6e", "md5")
        result.addProperty("v", "20380")
        // Top-level keys are flattened in sorted order, and nested objects keep insertion order.
        // "sign" and "pspt" are added afterwards, so neither is covered by the digest.
        val signString = StringBuilder()
        appendJson(signString, null, result, 0)
        sdkConfig = SdkState.getInstance().config
        if (sdkConfig.signKey == null) {
            sdkConfig.signKey = SdkInitializer.getString("APkGGUTj", "")
        }
        signString.append(
            sdkConfig.signKey
        )
        result.addProperty("sign", md5Hex(signString.toString()))
        result.add("pspt", values as JsonArray?)
        return result.toString()
    }

    /**
     * A 16-byte digest becomes 32 lowercase hex characters. The 0xff mask makes byte -1 print as
     * "ff" rather than a negative number.
     */
    private fun md5Hex(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        val hex = StringBuilder(digest.size * 2)
        for (b in digest) {
            hex.append(String.format("%02x", b.toInt() and 0xff))
        }
        return hex.toString()
    }

    companion object {
        // Writes the element as key=value text; top-level keys are sorted and not wrapped in braces
        fun appendJson(builder: StringBuilder, key: String?, element: JsonElement?, depth: Int) {
            if (key != null) {
                builder.append(key)
                builder.append("=")
            }

            // Kotlin null, JsonNull and any element type not handled below all print "null".
            val isNull = element == null || element is JsonNull
            var endChar: String? = null
            if (isNull) {
                endChar = "null"
            } else if (element is JsonPrimitive) {
                endChar = element.asString
            } else if (element is JsonObject) {
                val json = element.asJsonObject.asMap()
                val set: Set<String>
                if (depth > 0) {
                    set = json.keys
                    builder.append("{")
                } else {
                    set = TreeSet(json.keys)
                }

                // Entries are written with no separator between them. {"a":1,"b":{"c":"x"}} at
                // depth 0 becomes "a=1b={c=x}".
                for (key in set) {
                    appendJson(builder, key, json[key], depth + 1)
                }

                // The top level returns without a closing character, so the outer object gets no
                // braces.
                if (depth <= 0) {
                    return
                }
                endChar = "}"
            } else {
                val isList = element is JsonArray
                if (isList) {
                    builder.append("[")

                    if (!isList) {
                        throw IllegalStateException("Not a JSON Array: $element")
                    }

                    var index = 0

                    // Array items are comma-separated and carry no keys, and strings print
                    // unquoted: [1,"a"] becomes "[1,a]".
                    for (item in (element as JsonArray)) {
                        if (index++ > 0) {
                            builder.append(",")
                        }

                        appendJson(builder, null, item, depth + 1)
                    }

                    endChar = "]"
                } else {
                    endChar = "null"
                }
            }

            builder.append(endChar)
        }
    }

    /**
     * Maps size, cache and values, in that order, onto StatusResult. "".isEmpty() is true, so the
     * return branch is the one taken.
     */
    fun build(): StatusResult {
        val missing = "".isEmpty()
        if (!missing) {
            val message = "Missing required properties:" + ""
            throw IllegalStateException(message)
        } else {
            return StatusResult(
                size,
                cache as Long,
                values as String?
            )
        }
    }

    /**
     * Starts at "$" and appends one segment per entry. A list descriptor adds [index] unless the
     * index is -1. Other descriptors add .name when the index is at least 0. Values other than
     * NoValue.VALUE add ['value']. For example, descriptors [class, list] with indices [1, 2],
     * size 1 and element 1 named "items" give "$.items[2]".
     */
    fun toPathString(): String {
        val s = StringBuilder("$")
        var i = 0

        val end = size + 1
        while (i < end) {
            val v = (values as Array<Any?>)[i]
            if (v is SerialDescriptor) {
                if (v.kind == StructureKind.LIST) {
                    if ((cache as IntArray)[i] != -1) {
                        s.append("[")
                            .append((cache as IntArray)[i])
                            .append("]")
                    }
                } else {
                    val index = (cache as IntArray)[i]
                    if (index >= 0) {
                        s.append('.').append(v.getElementName(index))
                    }
                }
            } else if (v !== NoValue.VALUE) {
                s.append('[').append('\'').append(v).append('\'')
                    .append(']')
            }

            ++i
        }

        return s.toString()
    }
}
