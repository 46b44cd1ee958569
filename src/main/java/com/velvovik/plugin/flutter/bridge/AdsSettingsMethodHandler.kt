/*
 * Each method name maps to a getter or setter of Ads.settings, which is read once per call.
 * Integer setters take "value" through call.int, boolean setters through call.require. Test device
 * ids go out as a list and come in as a list turned into a set, so duplicates sent from Dart are
 * dropped. The vendor and additional consent queries take an "id" instead of a value, and
 * setAllowInterstitialForRewarded reads "allow". The trial ad-free interval can only be read here.
 * Unknown names throw NotImplementedError.
 */
package com.velvovik.plugin.flutter.bridge

import ads.android.Ads
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall

/**
 * The "AdsSettings" channel of the plugin: the global settings, [Ads.settings]; a setter takes
 * its "value".
 */
internal class AdsSettingsMethodHandler(binding: FlutterPlugin.FlutterPluginBinding) :
    MethodHandler(binding, "AdsSettings") {

    override fun onCall(call: MethodCall): Any? {
        val settings = Ads.settings
        when (call.method) {
            "isMuted" -> return settings.isMuted
            "setMuted" -> settings.isMuted = call.require("value")
            "getBannerRefreshInterval" -> return settings.bannerRefreshInterval
            "setBannerRefreshInterval" -> settings.bannerRefreshInterval = call.int("value")
            "getInterstitialInterval" -> return settings.interstitialInterval
            "setInterstitialInterval" -> settings.interstitialInterval = call.int("value")
            "getTrialAdFreeInterval" -> return settings.trialAdFreeInterval
            "restartInterstitialTimer" -> settings.restartInterstitialTimer()
            "isEnabled" -> return settings.isEnabled
            "setEnabled" -> settings.isEnabled = call.require("value")
            "getGdprConsent" -> return settings.gdprConsent
            "setGdprConsent" -> settings.gdprConsent = call.int("value")
            "getCcpaConsent" -> return settings.ccpaConsent
            "setCcpaConsent" -> settings.ccpaConsent = call.int("value")
            "getVendorConsentStatus" -> return settings.getVendorConsentStatus(call.int("id"))
            "getAdditionalConsentStatus" -> return settings.getAdditionalConsentStatus(call.int("id"))
            "getTaggedAudience" -> return settings.taggedAudience
            "setTaggedAudience" -> settings.taggedAudience = call.int("value")
            "getDebugVerboseLogs" -> return settings.debugVerboseLogs
            "setDebugVerboseLogs" -> settings.debugVerboseLogs = call.require("value")
            "getTestDeviceIds" -> return settings.testDeviceIds.toList()
            "setTestDeviceIds" -> settings.testDeviceIds = call.require<List<String>>("value").toSet()
            "getLoadingMode" -> return settings.loadingMode
            "setLoadingMode" -> settings.loadingMode = call.int("value")
            "allowInterstitialForRewarded" -> return settings.allowInterstitialForRewarded()
            "setAllowInterstitialForRewarded" -> settings.setAllowInterstitialForRewarded(call.require("allow"))
            else -> throw NotImplementedError(call.method)
        }
        // Only setters and restartInterstitialTimer reach this point, so Dart gets null as their
        // result.
        return null
    }
}
