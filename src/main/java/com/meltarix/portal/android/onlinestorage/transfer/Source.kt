package com.meltarix.portal.android.onlinestorage.transfer

import android.net.Uri

/**
 * A file to upload: its content and the name it gets.
 */
data class Source(val uri: Uri, val name: String)
