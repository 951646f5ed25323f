/*
 * Keys of FeatureManager's feature map; getValue throws for any key the map lacks.
 */
package com.meltarix.portal.featuretoggle

enum class FeatureEnum {
    APP_MON,
    TRAFFIC_CONTROL,
    ONE_INBOX,
    CRITEO_INBOX_AD_PRE_BIDDING,
    MAIL_SYNC_ERROR_TRACKING,
}
