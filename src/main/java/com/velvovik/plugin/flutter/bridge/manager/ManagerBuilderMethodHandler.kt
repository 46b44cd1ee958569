package com.velvovik.plugin.flutter.bridge.manager

import ads.InitListener
import ads.InitializationResult
import ads.android.Ads
import com.velvovik.plugin.flutter.CASFlutterContext
import com.velvovik.plugin.flutter.bridge.ConsentFlowMethodHandler
import com.velvovik.plugin.flutter.bridge.MethodHandler
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall

/**
 * The "ManagerBuilder" channel of the plugin: builds managers with the consent flow of
 * [consentFlow] and hands them to [managers]. The calls fill one builder, and "build" builds it
 * (its reply is the manager's id) and starts the next; the init result follows as "onInitFinished".
 */
internal class ManagerBuilderMethodHandler(
    binding: FlutterPlugin.FlutterPluginBinding,
    @JvmField val consentFlow: ConsentFlowMethodHandler,
    @JvmField val managers: MediationManagerMethodHandler,
    @JvmField val context: CASFlutterContext
) : MethodHandler(binding, "ManagerBuilder"), InitListener {

    /**
     * One builder collects the "with" calls until "build".
     */
    private var builder = Ads.buildManager()

    override fun onCall(call: MethodCall): Any? {
        when (call.method) {
            "withCasId" -> builder.withCasId(call.require("casId"))
            "withDemoMode" -> builder.withDemoMode(call.require("demo"))
            "withLogLevel" -> builder.withLogLevel(call.int("logLevel"))
            "withCustomParam" -> builder.withCustomParam(call.require("key"), call.require("value"))
            "withUserId" -> builder.withUserId(call.require("userID"))
            "withSdkInfo" -> builder.withSdkInfo(call.require("name"), call.require("version"))
            "build" -> {
                // The flow is created at build time, so it takes the consent settings and activity
                // of that moment.
                val manager = builder.withFlow(consentFlow.createFlow()).withInitListener(this)
                    .build(context.contextService())
                // A fresh builder, so the options of a built manager do not carry over into the
                // next one.
                builder = Ads.buildManager()
                // The setter moves the event listener from the previous manager to this one.
                managers.manager = manager
                return manager.getAppId()
            }
            else -> throw NotImplementedError(call.method)
        }
        // The "with" calls reply null.
        return null
    }

    /**
     * The casId lets the app match the result to its manager, since several managers can be built.
     */
    override fun onInitFinished(result: InitializationResult) = send(
        "onInitFinished", mapOf(
            "casId" to result.manager.getAppId(), "error" to result.error,
            "countryCode" to result.countryCode, "isConsentRequired" to result.isConsentRequired
        )
    )
}
