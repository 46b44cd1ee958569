/*
 * Runs one deferred operation against a MediationAgent, chosen by a byte action code, either as a
 * Runnable or, for destroy only, as a Callable. run() handles confirm, close and destroy in a
 * first try block, then request-main and user-error in a second stage. Any throwable that escapes
 * those handlers ends as a warning on the target rather than propagating.
 */
package com.velvovik.mediation

import com.velvovik.internal.content.AdContent
import java.util.concurrent.Callable

internal class ActionTask(val target: MediationAgent, val action: Byte, val payload: Any? = null, val extra: Any? = null) :
    Runnable, Callable<Boolean> {

    override fun call(): Boolean {
        // Returns true only when the action is destroy and a payload exists; otherwise nothing is
        // invoked and the result is false.
        return if (action == A_DESTROY && payload != null) {
            target.onDestroyMainThread(payload)
            true
        } else false
    }

    override fun run() {
        var error: Throwable? = null
        try {
            when (action) {
                A_REQUEST_CONFIRMED -> {
                    target.onRequestSuccess()
                    return
                }
                A_ON_CLOSED -> {
                    (payload as AdContent).onAgentClosed(target)
                    return
                }
                A_DESTROY -> {
                    call()
                    return
                }
            }
        } catch (t: Throwable) {
            error = t
        }
        // Reached for codes not matched above; a thrown error skips this and goes straight to the
        // warning.
        if (error == null) {
            if (action == A_REQUEST_MAIN) {
                try {
                    target.onRequestMainThread()
                    return
                } catch (t: Throwable) {
                    // A failing main-thread request is reported as a load failure with code 0 and
                    // a 360000 ms delay; if that report also throws, the warning logs it.
                    try {
                        target.onAdFailedToLoad(t.toString(), 0, 360000)
                        return
                    } catch (t: Throwable) {
                        error = t
                    }
                }
            } else {
                try {
                    // Any other unknown code falls through here and returns silently, without a
                    // warning.
                    if (action == A_USER_ERROR)
                        (payload as AdContent).onError(target, extra as Throwable)
                    return
                } catch (t: Throwable) {
                    error = t
                }
            }
        }
        target.warning("Action $action exception: $error")
    }

    companion object {
        // Action codes
        const val A_REQUEST_CONFIRMED: Byte = 0
        const val A_ON_CLOSED: Byte = 4
        const val A_REQUEST_MAIN: Byte = 11
        const val A_USER_ERROR: Byte = 12
        const val A_DESTROY: Byte = 22
    }
}
