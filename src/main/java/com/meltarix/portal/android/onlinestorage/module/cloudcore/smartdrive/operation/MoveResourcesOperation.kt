/*
 * Describes a move as the JSON the operations endpoint takes, and is parcelable so it can be
 * passed on and queued.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.operation

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractRestFSOperation
import kotlinx.parcelize.Parcelize
import org.json.JSONArray
import org.json.JSONObject

/**
 * Moves resources into the folder [targetId].
 */
@Parcelize
data class MoveResourcesOperation(
    override val accountId: AccountId,
    val resourceIds: List<String>,
    val targetId: String,
) : AbstractRestFSOperation() {

    /**
     * Ids a and b with target t give {"type":"move","resourceIds":["a","b"],"targetId":"t"};
     * requiresNetwork stays the inherited true.
     */
    override fun toJson(): JSONObject =
        JSONObject().put("type", "move").put("resourceIds", JSONArray(resourceIds)).put("targetId", targetId)
}
