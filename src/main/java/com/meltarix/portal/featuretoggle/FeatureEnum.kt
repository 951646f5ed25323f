package com.meltarix.portal.featuretoggle

enum class FeatureEnum {
    APP_MON,
    TRAFFIC_CONTROL,
}
