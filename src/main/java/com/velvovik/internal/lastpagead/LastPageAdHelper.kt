/*
 * Builds the SDK's own full-screen ad page and reports its lifecycle to the agent. showPage posts
 * present to the main thread. present lays out a white, centered column with the title, the text,
 * an Open button when there is an address, and a Close button. The agent hears onAdShown after the
 * dialog shows, onAdClicked when Open is tapped, and onAdClosed whenever the dialog is dismissed.
 */
package com.velvovik.internal.lastpagead

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.view.Gravity
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.velvovik.internal.mediation.MediationPlacement
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.NetworkInfo
import com.velvovik.sdk.base.AdExecutor

/**
 * The page that the SDK's own ads show: a full-screen dialog with a title, a text, a button to
 * the ad's address when it has one, and a close button.
 */
internal object LastPageAdHelper {

    /**
     * Network info for the SDK's own agents: name and id are both "LastPage" and priority is 0.
     */
    @JvmStatic
    fun createPlacement(): NetworkInfo = MediationPlacement("LastPage")

    /** Shows the page on the main thread. */
    @JvmStatic
    fun showPage(activity: Activity, agent: MediationAgent, title: String, text: String, url: String?) {
        // Posting lets callers on any thread show the page, since building the views and the
        // dialog has to happen on the main thread.
        AdExecutor.postOnMainThread { present(activity, agent, title, text, url) }
    }

    private fun present(activity: Activity, agent: MediationAgent, title: String, text: String, url: String?) {
        // The fullscreen theme without a title bar makes the page cover the whole activity.
        val dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val page = LinearLayout(activity)
        page.orientation = LinearLayout.VERTICAL
        page.gravity = Gravity.CENTER
        page.setBackgroundColor(Color.WHITE)
        page.addView(TextView(activity).apply {
            this.text = title
            textSize = 22f
            setTextColor(Color.BLACK)
        })
        page.addView(TextView(activity).apply {
            this.text = text
            setTextColor(Color.DKGRAY)
        })
        // Without an address the page offers only Close.
        if (!url.isNullOrEmpty()) {
            page.addView(Button(activity).apply {
                this.text = "Open"
                setOnClickListener {
                    // The click is reported before the open, so it counts even when no viewer can
                    // open the address.
                    agent.onAdClicked()
                    try {
                        activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        agent.warning("Open $url failed: $e")
                    }
                }
            })
        }
        page.addView(Button(activity).apply {
            this.text = "Close"
            setOnClickListener { dialog.dismiss() }
        })
        dialog.setContentView(page, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The listener fires on every dismiss, whether from Close or from the back key, so each
        // way out ends in onAdClosed.
        dialog.setOnDismissListener { agent.onAdClosed() }
        dialog.show()
        // Reported only once show has returned.
        agent.onAdShown()
    }
}
