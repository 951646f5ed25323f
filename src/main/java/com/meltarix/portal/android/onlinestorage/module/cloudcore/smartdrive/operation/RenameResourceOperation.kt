/*
 * Describes a rename as operations JSON; because it is optimistic, CompoundOperation sends it
 * through performOptimisticOperationRequest.
 */
package com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.operation

import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.business.AccountId
import com.meltarix.portal.android.onlinestorage.module.cloudcore.smartdrive.request.restfs.AbstractOptimisticOperation
import kotlinx.parcelize.Parcelize
import org.json.JSONObject

/**
 * Gives a resource a new name; the list shows it at once.
 */
@Parcelize
data class RenameResourceOperation(
    override val accountId: AccountId,
    val resourceId: String,
    val name: String,
) : AbstractOptimisticOperation() {

    /**
     * Resource r renamed to new.txt gives {"type":"rename","resourceId":"r","name":"new.txt"}.
     */
    override fun toJson(): JSONObject = JSONObject().put("type", "rename").put("resourceId", resourceId).put("name", name)
}
