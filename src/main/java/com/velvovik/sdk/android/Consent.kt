package com.velvovik.sdk.android

/** The consent dialog's layout. */
object ConsentLayouts {
    @JvmField
    val LARGE = R.layout.cas_consent_dialog
}

/** The views of the consent dialog. */
object ConsentIds {
    @JvmField
    val MESSAGE = R.id.cas_consent_message
    @JvmField
    val ACCEPT = R.id.cas_consent_accept
    @JvmField
    val DECLINE = R.id.cas_consent_decline
    @JvmField
    val ITEMS = R.id.cas_consent_items
}

/** The icons of the consent dialog's rows. */
object ConsentIcons {
    @JvmField
    val FAVORITES = R.drawable.cas_consent_favorite
    @JvmField
    val THUMB_UP = R.drawable.cas_consent_thumb_up
    @JvmField
    val VERIFIED = R.drawable.cas_consent_verified
}

/** The texts of the consent dialog. */
object ConsentStrings {
    @JvmField
    val DECLINE_CCPA = R.string.cas_consent_decline_ccpa
}
