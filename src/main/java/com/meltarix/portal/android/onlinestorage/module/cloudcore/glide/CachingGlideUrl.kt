package com.meltarix.portal.android.onlinestorage.module.cloudcore.glide

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.meltarix.portal.android.lib.rest.HeaderProvider

/**
 * An image URL with the app's headers, cached under the URL and size.
 */
class CachingGlideUrl(headerProvider: HeaderProvider, private val url: String, private val size: Int) : GlideUrl(
    url,
    LazyHeaders.Builder().apply { headerProvider.getHeaders().forEach { (name, value) -> addHeader(name, value) } }.build(),
) {
    // The key looks like "url#256", so each size of one URL is cached apart. Headers are left out
    // of the key.
    override fun getCacheKey() = "$url#$size"
}
