/*
 * Runs passes over an ordered array of ad units for one format, asking one eligible unit at a time
 * to load and pausing while that request is pending. run() walks the units from unitIndex,
 * skipping units whose network priority is below the current priority and ending the pass at the
 * first unit priced under the controller's floor. processUnit initializes adapters, puts created
 * agents in place of placeholder units and starts their requests. The loaded, failed and cancelled
 * callbacks resume or end the pass, and every finished pass goes through startRequest, which
 * lowers priority and starts another pass, or hands off to controller.processResponses once
 * priority is zero. unitIndex equal to units.size means no pass is running.
 */
package com.velvovik.internal.mediation

import android.content.ActivityNotFoundException
import android.content.Context
import android.util.Log
import ads.AdFormat
import ads.AdPlacement
import com.velvovik.internal.AdUtils
import com.velvovik.internal.bidding.BidLogger
import com.velvovik.internal.consent.AdLogger
import com.velvovik.internal.services.AdsServices
import com.velvovik.mediation.AdUnit
import com.velvovik.mediation.AdWaterfall
import com.velvovik.mediation.MediationAgent
import com.velvovik.mediation.MediationNetworkAdapter
import com.velvovik.sdk.base.AdExecutor

/**
 * The units array is changed in place: a placeholder becomes its agent once created, and a removed
 * agent becomes a WaterfallUnit again; priority counts down the passes still to run.
 */
internal class MediationWaterfall(
    override val format: AdFormat,
    val units: Array<AdUnit>,
    private var priority: Int,
    internal val controller: MediationRequest
) : MediationManager, AdWaterfall, AgentLoadListener, Runnable {

    /**
     * Holds one agent per network name whose request is in flight, so a second agent of the same
     * network is refused until the first leaves the map.
     */
    private val agentsByNetwork = HashMap<String, MediationAgent>()
    /**
     * Tracks the agent the pass waits on; detach returns true only for that agent, and the timer
     * is then cancelled.
     */
    private val requestTimer = RequestTimer()
    internal var unitIndex = units.size

    override val adSize: AdPlacement?
        get() = controller.placement

    override val logTag: String
        get() = controller.name + " Waterfall"

    override val context: Context?
        get() = controller.contextRef.ref?.get()

    override fun onAgentFailed(agent: MediationAgent) {
        // The entry is removed only if it is this exact agent, so a failure from an older agent
        // leaves a newer one of the same network registered.
        if (agentsByNetwork.isNotEmpty()) {
            val networkName = agent.networkInfo.name
            if (agentsByNetwork[networkName] == agent) {
                agentsByNetwork.remove(networkName)
            }
        }

        if (requestTimer.detach(agent)) {
            requestTimer.cancel()
        }

        // A failure of the unit that the pass waits on resumes the pass: the failed unit may not
        // request again yet, so the next unit is asked. A failure of another unit leaves the pass
        // waiting, and a failure outside a pass only reports to the controller.
        if (unitIndex < units.size) {
            if (units[unitIndex] === agent) beginRequest(controller)
        } else {
            controller.scheduleLoadedCallback()
        }
    }

    /**
     * On any failure the placeholder stays at index and carries an error text and status code
     * instead of being replaced.
     */
    private fun createAgent(index: Int, adapter: MediationNetworkAdapter?) {
        val unit = units[index]
        if (adapter == null) {
            Log.println(
                Log.WARN,
                "CAS.AI",
                "$logTag [${unit.networkInfo.identifier}] Try create agent with lost adapter"
            )
            return
        }

        try {
            // A null agent and an unknown format value both reach the NotImplementedError branch
            // and mark the unit 51.
            val agent = when (format.value) {
                // A missing placement throws here and lands in the Throwable branch, so the unit
                // gets status 51.
                1 -> adapter.initBanner(unit.networkInfo, controller.placement!!)
                2 -> adapter.initInterstitial(unit.networkInfo)
                4 -> adapter.initRewarded(unit.networkInfo)
                else -> throw NotImplementedError()
            } ?: throw NotImplementedError()
            agent.initManager(this, unit.cpm, unit.networkInfo)

            // The swap happens only after initManager returns, so a throwing initManager leaves
            // the placeholder in place.
            units[index] = agent
            if (AdsServices.debugMode) {
                Log.println(Log.VERBOSE, "CAS.AI", "$logTag [${unit.networkInfo.identifier}] Agent created")
            }
        } catch (e: NotImplementedError) {
            if (AdsServices.debugMode) {
                Log.println(
                    Log.DEBUG,
                    "CAS.AI",
                    "$logTag [${unit.networkInfo.identifier}] Create for not supported format"
                )
            }
            unit.error = "Format not supported"
            unit.statusCode = 51
        } catch (e: ActivityNotFoundException) {
            if (AdsServices.debugMode) Log.println(
                Log.DEBUG,
                "CAS.AI",
                "$logTag [${unit.networkInfo.identifier}] Init Agent delayed: $e"
            )
            unit.error = "Wait of Activity"
            // Status 1 is the code processUnit checks before calling createAgent, so creation is
            // tried again when a later pass reaches this unit.
            unit.statusCode = 1
        } catch (e: Throwable) {
            unit.error = e.localizedMessage.orEmpty()
            Log.println(
                Log.WARN,
                "CAS.AI",
                "$logTag [${unit.networkInfo.identifier}] Create failed: ${unit.error}"
            )
            unit.statusCode = 51
        }
        // Runs after both success and failure; reloadUnit then reports whatever now stands at
        // index, the agent or the placeholder.
        unit.networkInfo.onAgentCreated()
        reloadUnit(units[index])
    }

    override fun onAgentCancelled(agent: MediationAgent) {
        if (agentsByNetwork.isNotEmpty()) {
            val networkName = agent.networkInfo.name
            if (agentsByNetwork[networkName] == agent) {
                agentsByNetwork.remove(networkName)
            }
        }

        // Unlike a failure, a cancel does not resume through beginRequest; run is queued again and
        // starts over from the same unitIndex.
        if (requestTimer.detach(agent)) {
            requestTimer.cancel()
            AdExecutor.dispatcher.execute(this)
        }
    }

    /**
     * Example: priority 2 gives two passes, first with threshold 1, then with threshold 0; the
     * third call goes to processResponses.
     */
    fun startRequest(controller: MediationRequest) {
        unitIndex = units.size
        if (AdsServices.debugMode && units.isNotEmpty()) {
            // One character per unit status
            val msg = buildString {
                units.forEach {
                    append(
                        when (it.statusCode) {
                            0 -> '*'
                            1 -> '_'
                            2 -> '~'
                            3 -> '+'
                            30, 32, 33, 36, 52 -> '-'
                            40 -> 'T'
                            51 -> '_'
                            71, 72, 73 -> '>'
                            else -> '?'
                        }
                    )
                }
            }
            Log.println(Log.VERBOSE, "CAS.AI", "$logTag: $msg")
        }
        if (priority > 0) {
            priority--

            val agent = units.firstOrNull { it is MediationAgent && it.isAdCached() }
            if (agent != null) {
                controller.scheduleLoadedCallback()
            }

            beginRequest(controller)
        } else controller.processResponses()
    }

    /**
     * Mid-pass, as after a failure, the floor is raised to the cpm of the first usable cached
     * agent, so run's floor check then cuts off cheaper units.
     */
    fun beginRequest(controller: MediationRequest) {
        if (unitIndex >= units.size) {
            unitIndex = 0
            if (AdsServices.debugMode) AdLogger.log(
                logTag,
                ": ",
                "Begin request with priority $priority",
                Log.VERBOSE,
                "CAS.AI"
            )
        } else {
            val agent = findCachedAgent()
            if (agent != null) {
                controller.applyFloor(agent.cpm)
            }
        }
        AdExecutor.dispatcher.execute(this)
    }

    /**
     * Array order decides: the first cached agent that may be shown under the current network
     * state wins.
     */
    fun findCachedAgent(): MediationAgent? {
        val isConnected = AdsServices.networkState.isConnected
        for (unit in units) {
            if (unit is MediationAgent) {
                if (unit.isAdCached()) {
                    if (isConnected || unit.isShowWithoutNetwork) {
                        return unit
                    } else if (AdsServices.debugMode) {
                        Log.println(
                            Log.DEBUG,
                            "CAS.AI",
                            "$logTag [${unit.networkInfo.identifier}] Ready but show are not allowed without network connection"
                        )
                    }
                }
            }
        }
        return null
    }

    override fun run() {
        // A deferred run changes nothing, so the pass keeps its index.
        if (AdsServices.deferTask(this)) {
            if (AdsServices.debugMode) BidLogger.log(logTag, ": Request was postponed", Log.VERBOSE, "CAS.AI")
            return
        }
        while (unitIndex < units.size) {
            val unit = units[unitIndex]
            val priority = unit.networkInfo.priority
            // Example: with this.priority 1, a unit whose network priority is 0 is stepped over in
            // this pass.
            if (priority < this.priority) {
                unitIndex++
                continue
            }
            val floor = controller.floorPrice
            // A floor of 0 or NaN turns the check off; with floor 2.0 a unit at cpm 1.5 ends the
            // pass, one at 2.0 is processed.
            if (!(floor > 0.0) || !(unit.cpm < floor)) {
                if (processUnit(unitIndex)) {
                    return
                }
                unitIndex++
            } else {
                if (AdsServices.debugMode) {
                    Log.println(
                        Log.DEBUG, "CAS.AI",
                        "$logTag [${unit.networkInfo.identifier}] Skipped with floor $floor"
                    )
                }
                // The units after the one priced under the floor are not looked at in this pass.
                unitIndex = units.size
                break
            }
        }
        // Reached when every unit was visited or the floor cut the pass short.
        startRequest(controller)
    }

    /**
     * Returns true when the waterfall has to wait for this unit and stop going through the next ones.
     */
    private fun processUnit(index: Int): Boolean {
        val unit = units[index]

        val adapter = AdsServices.mediationRegistry.findAdapter(unit.networkInfo.name)
        // Taken before the error text is changed, so a price is reported only for a unit that had
        // no error on entry.
        val reportError = unit.error.isEmpty()
        if (adapter != null) {
            if (!adapter.isInitialized) {
                val errorMessage = adapter.errorMessage
                if (errorMessage == null) {
                    unit.error = "Initializing"
                    // This is passed as the listener; onMediationInitialized reruns run from the
                    // same unitIndex, so this unit is processed again.
                    adapter.initialize(this)
                    if (reportError) controller.notifyUnitPrice(unit, 2)
                    return true
                } else unit.error = errorMessage
            } else {
                // Status 1 marks a unit with no agent yet, including one whose creation waited on
                // an Activity.
                if (unit.statusCode == 1) {
                    createAgent(index, adapter)
                }

                // If creation failed, the placeholder is still here and the pass moves to the next
                // unit.
                val agent = units[index] as? MediationAgent ?: return false
                // An agent with status 2 makes the pass wait on it without a new request.
                if (agent.statusCode == 2) {
                    return true
                }
                if (agent.isRequestAllowed) {
                    try {
                        // An agent that still has a content listener is not requested again, and
                        // the pass moves on.
                        if (agent.contentListener != null) {
                            agent.error = "Agent still visible"
                            return false
                        }

                        agent.loadListener = this
                        if (agent.isAdCached()) {
                            // A cached ad counts as an immediate success, without registering the
                            // agent or starting the timer.
                            agent.onRequestSuccess()
                        } else {
                            val networkName = agent.networkInfo.name
                            val requestingAgent = agentsByNetwork[networkName]
                            if (requestingAgent != null && requestingAgent != agent) {
                                agent.error = "Another is already processed"
                                return false
                            }
                            if (AdsServices.debugMode) {
                                Log.println(
                                    Log.VERBOSE, "CAS.AI",
                                    "$logTag [${agent.networkInfo.identifier}] Begin request"
                                )
                            }
                            agentsByNetwork[networkName] = agent
                            requestTimer.start(agent)
                        }
                        return true
                    } catch (e: ActivityNotFoundException) {
                        // The third argument is a retry delay, assumed to be milliseconds: 5000
                        // here against 360000 (6 minutes) for other exceptions. The failure has
                        // already resumed the pass through onAgentFailed, so this run stops.
                        agent.onRequestFailed("Required Activity context", 0, 5000)
                        return true
                    } catch (e: Throwable) {
                        agent.onRequestFailed(e.toString(), 0, 360000)
                        return true
                    } finally {
                        // Runs on every exit from the try block, including the early returns that
                        // skip the request.
                        controller.notifyUnitPrice(agent, 2)
                    }
                }
                // An agent whose request is not allowed yet is passed over, as after the failure
                // that resumed this pass.
                return false
            }
        } else {
            unit.error = "Adapter not found"
            unit.statusCode = 52
        }

        if (reportError) {
            controller.notifyUnitPrice(unit, 2)
        }
        return false
    }

    override fun reloadUnit(unit: AdUnit) {
        controller.notifyUnitPrice(unit, 2)
    }

    override fun onMediationInitialized(wrapper: MediationNetworkAdapter) {
        // An adapter finishing its initialization resumes the pass at the unit that waited on it.
        run()
    }

    override fun bannerSize() = adSize

    /** A unit loaded its ad: the pass ends and the responses are weighed. */
    override fun onAgentLoaded(agent: MediationAgent) {
        prepareToPresent(agent)
        // A load during a pass ends it early; a load outside a pass only notifies the controller.
        if (unitIndex < units.size) {
            unitIndex = units.size
            startRequest(controller)
        } else {
            controller.scheduleLoadedCallback()
        }
    }

    override fun onRequestFinished(unit: AdUnit) {
        if (requestTimer.detach(unit)) {
            requestTimer.cancel()
        }
    }

    override fun onUnitStateChanged(unit: AdUnit) {
        if (AdsServices.debugMode) {
            Log.println(Log.DEBUG, "CAS.AI", "$logTag [${unit.networkInfo.identifier}] Status: ${unit.status}")
        }
    }

    /** The agent is about to be shown: the waterfall stops tracking its request. */
    fun prepareToPresent(agent: MediationAgent) {
        onRequestFinished(agent)
        if (agentsByNetwork[agent.networkInfo.name] == agent) {
            agentsByNetwork.remove(agent.networkInfo.name)
        }
    }

    override fun removeAgent(agent: MediationAgent) {
        val index = units.indexOf(agent)
        if (index >= 0) {
            // The placeholder keeps the network info and cpm, so the unit can get an agent again
            // later.
            units[index] = WaterfallUnit(agent.networkInfo, agent.cpm)
        }
    }

    /**
     * The timer and registrations are cleared and unitIndex is set first, so callbacks from the
     * destroyed agents find no pass to resume.
     */
    fun release() {
        requestTimer.cancel()
        agentsByNetwork.clear()
        unitIndex = units.size
        for (unit in units) {
            if (unit is MediationAgent) AdUtils.destroyAgent(unit)
        }
    }

}
