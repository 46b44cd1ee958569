package com.velvovik.plugin.flutter.bridge

import ads.ConsentFlow
import com.velvovik.plugin.flutter.CASFlutterContext
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall

/**
 * The "ConsentFlow" channel of the plugin: sets up the [ConsentFlow] of the next manager that is
 * built (a setter takes its "value"); the flow's status goes back as "onDismissed".
 */
internal class ConsentFlowMethodHandler(binding: FlutterPlugin.FlutterPluginBinding, @JvmField val context: CASFlutterContext) :
    MethodHandler(binding, "ConsentFlow"), ConsentFlow.Listener {

    /**
     * These values are not reset by a build, so they apply to every flow created until they are
     * changed.
     */
    private var enabled = true
    /**
     * "setLocation" does not require its value, so a null argument clears the location.
     */
    private var location: String? = null
    private var priority = 1
    private var retainActivity = false
    private var testMode = false

    override fun onCall(call: MethodCall): Any? {
        when (call.method) {
            "setEnabled" -> enabled = call.require("value")
            "setLocation" -> location = call.argument("value")
            "setPriority" -> priority = call.int("value")
            "setRetainActivity" -> retainActivity = call.require("value")
            "setTestMode" -> testMode = call.require("value")
            else -> throw NotImplementedError(call.method)
        }
        return null
    }

    /** The flow for the manager built now, shown in the attached activity. */
    fun createFlow() = ConsentFlow(enabled).also {
        it.listener = this
        // The activity is taken when the flow is created, and it is null if none is attached then.
        it.activity = context.lastActivity
        it.location = location
        it.priority = priority
        it.retainActivity = retainActivity
        it.setTestMode(testMode)
    }

    override fun onDismissed(status: Int) = send("onDismissed", mapOf("status" to status))
}
