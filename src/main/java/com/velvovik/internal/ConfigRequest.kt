package com.velvovik.internal

import android.content.Context
import android.util.Log
import ads.android.Ads
import com.velvovik.internal.impl.AdsManager
import com.velvovik.internal.services.AdsServices
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

/**
 * Asks the config server for the config of a manager: [send] builds the request, [run] sends it
 * and hands the answer to the manager. A failed connection ends in "Connection failed"; any other
 * failure is thrown to the caller.
 */
internal class ConfigRequest(context: Context, private val manager: AdsManager) : Runnable {

    /**
     * Kept as the application context, so a request that runs later does not hold on to the
     * context passed in, which may be an activity.
     */
    private val appContext = context.applicationContext

    val client = Client()

    class Client {
        var builder: Builder? = null
    }

    class Builder {
        var url: String? = null
            private set
        var body: String? = null
            private set
        var ready = false
            private set

        /**
         * The url goes through endpoint when the builder is made, so a server set by
         * SERVER_PROPERTY replaces the default one before execute runs.
         */
        fun url(value: String) = apply { url = endpoint(value) }

        fun body(value: String?) = apply { body = value }

        /** Marks the request ready: a POST with the body, or a GET without one. */
        fun send() {
            ready = true
        }

        @Throws(IOException::class)
        fun execute(): String {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                // Connecting and reading each give up after 10 seconds and throw an IOException,
                // which run reports as "Connection failed".
                connection.connectTimeout = 10_000
                connection.readTimeout = 10_000
                val body = body
                // Without a body the connection keeps its default method, GET.
                if (body != null) {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json")
                    connection.outputStream.use { it.write(body.toByteArray()) }
                }
                val code = connection.responseCode
                // Any answer but 200 is an IllegalStateException, not an IOException, so run lets
                // it reach its caller.
                if (code != HttpURLConnection.HTTP_OK) {
                    throw IllegalStateException("Config server answered $code")
                }
                return connection.inputStream.bufferedReader().use { it.readText() }
            } finally {
                // Runs on success and on every throw, including the status check above.
                connection.disconnect()
            }
        }
    }

    fun send(context: Context, appId: String, adTypes: Int, sdkKey: String?) {
        val body = JSONObject()
            .put("platform", 0)
            .put("bundle", appId)
            .put("hash", hashOf(appId))
            .put("types", adTypes)
            .put("sdk", Ads.sdkVersion())
            .put("package", context.packageName)
            .put("test", AdsServices.isTestMode())
        // The "framework" key is left out entirely when there is no sdk key.
        if (sdkKey != null) body.put("framework", sdkKey)
        val builder = Builder().url(CONFIG_URL).body(body.toString())
        // run reads the builder from client, so it has to be stored here and marked ready before
        // the request runs.
        client.builder = builder
        builder.send()
    }

    override fun run() {
        // Throws when send was not called before the request runs.
        val builder = client.builder?.takeIf { it.ready } ?: throw IllegalStateException("Config request not built")
        val answer = try {
            builder.execute()
        } catch (e: IOException) {
            Log.w("CAS.AI", "Initialization: config request failed: $e")
            manager.applyRemoteConfig(null, "Connection failed")
            return
        }
        // An answer that is not a JSON object throws out of run, and nothing is cached or applied.
        val config = AdsConfig(JSONObject(answer))
        // Cached before the manager is told, so later loads of the cached config find this one.
        ConfigStorage.saveConfig(appContext, AdUtils.managerId(manager), config)
        manager.applyRemoteConfig(config, null)
    }

    companion object {
        private const val SERVER = "https://promo.studio.example"
        private const val CONFIG_URL = "$SERVER/Scr/config.php"

        /** The system property that points the requests at another server, such as a local one. */
        const val SERVER_PROPERTY = "mediation.config.server"

        private fun endpoint(url: String): String {
            val server = System.getProperty(SERVER_PROPERTY)
            // Only the SERVER prefix is swapped: with the property set to "P", CONFIG_URL becomes
            // "P/Scr/config.php". Other URLs and an empty property leave the url as it is.
            return if (!server.isNullOrEmpty() && url.startsWith(SERVER)) server + url.substring(SERVER.length) else url
        }

        /** The hash that the server checks the app id against: SHA-256, in hex. */
        @JvmStatic
        fun hashOf(appId: String): String =
            MessageDigest.getInstance("SHA-256").digest(appId.toByteArray()).joinToString("") { "%02x".format(it) }
    }
}
