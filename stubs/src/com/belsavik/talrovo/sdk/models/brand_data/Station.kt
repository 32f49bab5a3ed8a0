// Stand-in for the ticketing SDK (the maker's SDK can't be had): a station of the brand's network.
package com.belsavik.talrovo.sdk.models.brand_data

import java.math.BigDecimal

class Station(
    val stationId: Int,
    val name: String?,
    val shortName: String?,
    val longName: String?,
    val zoneId: String?,
    val subBrand: String?,
    val lat: BigDecimal?,
    val lon: BigDecimal?,
    val isHidden: Boolean,
    val isImportant: Boolean,
    internal val externalIds: Map<String, String> = emptyMap()
) {
    class Builder(private val stationId: Int) {
        private var name: String? = null
        private var shortName: String? = null
        private var longName: String? = null
        private var zoneId: String? = null
        private var subBrand: String? = null
        private var lat: BigDecimal? = null
        private var lon: BigDecimal? = null
        private var hidden = false
        private var important = false

        fun setName(name: String) = apply { this.name = name }
        fun setShortName(shortName: String) = apply { this.shortName = shortName }
        fun setLongName(longName: String) = apply { this.longName = longName }
        fun setZoneId(zoneId: String) = apply { this.zoneId = zoneId }
        fun setSubBrand(subBrand: String) = apply { this.subBrand = subBrand }
        fun setLat(lat: BigDecimal?) = apply { this.lat = lat }
        fun setLon(lon: BigDecimal?) = apply { this.lon = lon }
        fun setHidden(hidden: Boolean) = apply { this.hidden = hidden }
        fun setImportant(important: Boolean) = apply { this.important = important }
        fun build() = Station(stationId, name, shortName, longName, zoneId, subBrand, lat, lon, hidden, important)
    }
}
