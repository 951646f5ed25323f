package com.meltarix.portal.ads.inboxad

/**
 * The query parameters of an inbox-ad request: the ad server's web id, the account's id and ad
 * consent strings, and the targeting profile (each key prefixed "p.").
 */
class InboxAdQueryBuilder {
    /**
     * A key set again replaces its earlier value.
     */
    private val parameters = mutableMapOf<String, String>()

    /**
     * A null wi leaves the parameter out entirely rather than sending it empty.
     */
    fun setWi(wi: String?) = apply { wi?.let { parameters["wi"] = it } }

    fun setExternalUid(externalUid: String) = apply { parameters["external_uid"] = externalUid }

    fun setTcString(tcString: String) = apply { parameters["gdpr_consent"] = tcString }

    fun setAcString(acString: String) = apply { parameters["addtl_consent"] = acString }

    /**
     * Profile values that are null are left out.
     */
    fun putAllProfileParameters(profile: Map<String, String?>) = apply {
        profile.forEach { (key, value) -> value?.let { parameters["p.$key"] = it } }
    }

    /**
     * Built as a copy, so later setter calls leave an earlier result unchanged.
     */
    fun build(): Map<String, String> = parameters.toMap()
}
