// Stand-in for the ticketing SDK (the maker's SDK can't be had): the app, device and brand the SDK runs in.
package com.belsavik.talrovo.sdk.models.info

class LocalEnvironmentInfo(
    val appId: String,
    val brandId: String,
    val appVersion: String?,
    val deviceModel: String,
    val platformName: String
)
