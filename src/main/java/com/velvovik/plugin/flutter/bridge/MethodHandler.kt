package com.velvovik.plugin.flutter.bridge

import ads.Ad
import ads.AdFormat
import ads.AdCallback
import com.velvovik.sdk.base.AdExecutor
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Takes the method calls of the channel [name] of the plugin and answers each with what the SDK
 * returned. A method that the handler does not know is answered as not implemented; a missing or
 * wrong argument, or a call that the SDK refuses, as an error named after the exception.
 */
internal abstract class MethodHandler(binding: FlutterPlugin.FlutterPluginBinding, name: String) :
    MethodChannel.MethodCallHandler {

    /**
     * The full name is, for example, "com.velvovik.plugin.flutter/AdSize".
     */
    private val channel = MethodChannel(binding.binaryMessenger, "$CHANNEL_PREFIX$name")

    init {
        channel.setMethodCallHandler(this)
    }

    /** The reply to [call]; an unknown method throws [NotImplementedError]. */
    protected abstract fun onCall(call: MethodCall): Any?

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val reply = try {
            onCall(call)
        } catch (e: NotImplementedError) {
            // NotImplementedError is an Error, not a RuntimeException, so it needs its own catch.
            // Other Errors are not caught here.
            return result.notImplemented()
        } catch (e: RuntimeException) {
            // The error code is the exception's class name. For example, a missing argument gives
            // "IllegalArgumentException", and a missing manager or adapter gives
            // "IllegalStateException".
            return result.error(e.javaClass.simpleName, e.message, null)
        }
        // A branch that returns Unit replies null, since the channel's codec cannot encode Unit.
        result.success(reply.takeUnless { it == Unit })
    }

    /** The channel takes no more calls. */
    fun release() = channel.setMethodCallHandler(null)

    /** Sends [method] to the app's side of the channel, on the main thread as Flutter requires. */
    fun send(method: String, arguments: Any? = null) {
        // Flutter requires invokeMethod on the main thread, whatever thread raised the event.
        AdExecutor.post { channel.invokeMethod(method, arguments) }
    }

    /**
     * An absent key and a null value are both rejected.
     */
    protected fun <T : Any> MethodCall.require(key: String): T =
        requireNotNull(argument<T>(key)) { "$method: missing argument $key" }

    /**
     * A Dart int may arrive as Integer or Long, so any Number is accepted. For example, Long 5
     * becomes 5.
     */
    protected fun MethodCall.int(key: String) = require<Number>(key).toInt()

    /** The ad format named by the argument "type". */
    protected fun MethodCall.format() = AdFormat.valueOf(require("type"))

    companion object {
        const val CHANNEL_PREFIX = "com.velvovik.plugin.flutter/"
    }
}

/** What the app's side gets of the impression [ad]. */
internal fun Ad.toMap() = mapOf(
    "adType" to adType.name, "network" to network, "identifier" to identifier,
    "creativeIdentifier" to creativeIdentifier, "priceAccuracy" to priceAccuracy, "cpm" to cpm,
    "impressionDepth" to impressionDepth, "lifetimeRevenue" to lifetimeRevenue, "versionInfo" to versionInfo
)

/** Sends the events of one shown ad through [handler], each with [arguments]. */
internal class ShowCallback(
    private val handler: MethodHandler,
    private val arguments: Map<String, Any?>
) : AdCallback {
    // If both sides hold a key "ad", the one added here replaces the one in arguments.
    override fun onShown(ad: Ad) = handler.send("onShown", arguments + ("ad" to ad.toMap()))

    override fun onShowFailed(message: String) = handler.send("onShowFailed", arguments + ("message" to message))

    override fun onClicked() = handler.send("onClicked", arguments)

    override fun onClosed() = handler.send("onClosed", arguments)

    override fun onComplete() = handler.send("onComplete", arguments)
}
