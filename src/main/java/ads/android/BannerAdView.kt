package ads.android

import ads.MediationManager
import android.content.Context
import android.util.AttributeSet
import com.velvovik.internal.impl.BannerView

/**
 * The banner view: a [BannerView] to put in a layout or create in code.
 */
class BannerAdView : BannerView {
    /**
     * The first two constructors pass 0 as the third argument; the third takes a manager, which
     * may be null.
     */
    constructor(context: Context) : super(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0)

    constructor(context: Context, manager: MediationManager?) : super(context, manager)
}
