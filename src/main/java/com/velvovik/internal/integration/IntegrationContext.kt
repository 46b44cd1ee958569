package com.velvovik.internal.integration

import android.content.Context
import com.velvovik.internal.impl.AdsManager

/**
 * What the integration check shows: the networks of [manager].
 */
internal class IntegrationContext(@JvmField val context: Context, @JvmField val manager: AdsManager)
