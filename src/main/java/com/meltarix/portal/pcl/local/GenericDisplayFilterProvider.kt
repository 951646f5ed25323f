/*
 * Serializes a fixed PCLDisplayFilter to JSON on each read of displayFilterJson, using one Jackson
 * mapper configured once at construction.
 */
package com.meltarix.portal.pcl.local

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.KotlinModule
import com.meltarix.android.pcl.local.LocalPclDisplayFilterProvider
import com.meltarix.portal.pcl.PCLDisplayFilter

/**
 * GenericDisplayFilterProvider is used for serializing the [PCLDisplayFilter]
 */
class GenericDisplayFilterProvider(private val displayFilter: PCLDisplayFilter): LocalPclDisplayFilterProvider {

    private val objectMapper = ObjectMapper()

    init {
        // Tolerates unknown properties when reading and registers Kotlin support; here the mapper
        // is only used for writing.
        objectMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
        objectMapper.registerModule(KotlinModule())
    }

    override val displayFilterJson: String
        get() = objectMapper.writeValueAsString(displayFilter)
}
