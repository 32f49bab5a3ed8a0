// Stand-in for the ticketing SDK (the maker's SDK and its back end can't be had): the brand's stations, the
// SDK's storage and the brand's in-app message.
package com.belsavik.talrovo.sdk

import com.belsavik.talrovo.sdk.models.brand_data.Station
import org.json.JSONArray
import org.json.JSONException

class BrandDataUseCases internal constructor(sdk: AndroidTalroVoSdk) : UseCases(sdk) {
    private var stations = emptyList<Station>()

    fun setInitialStations(stationsJson: String) = result<Void?> {
        stations = try {
            JSONArray(stationsJson).objects().map {
                val externalIds = it.optJSONObject("externalIds")
                Station(it.getInt("stationId"), it.getString("name"), it.optString("shortName"), it.optString("longName"), it.optString("zoneId"),
                    it.optString("subBrand"), it.optString("lat").toBigDecimalOrNull(), it.optString("lon").toBigDecimalOrNull(),
                    it.optBoolean("hidden"), it.optBoolean("important"),
                    externalIds?.keys()?.asSequence()?.associateWith { type -> externalIds.getString(type) }.orEmpty())
            }
        } catch (e: JSONException) {
            fail("INVALID_STATIONS", "The stations can't be read: ${e.message}")
        }
        null
    }

    fun getOriginStations(callback: UseCaseCallback<List<Station>>) = answer(callback) { stations.filter { !it.isHidden } }

    fun getDestinationStations(originStationId: Int, callback: UseCaseCallback<List<Station>>) = answer(callback) {
        station(originStationId)
        stations.filter { !it.isHidden && it.stationId != originStationId }
    }

    fun getStationWithExternalId(externalId: String, externalIdType: String, callback: UseCaseCallback<Station>) = answer(callback) {
        stations.find { it.externalIds[externalIdType] == externalId } ?: fail("UNKNOWN_STATION", "No station has the $externalIdType id $externalId")
    }

    fun getStationWithInternalId(internalId: Int) = result { station(internalId) }

    private fun station(stationId: Int) = stations.find { it.stationId == stationId } ?: fail("UNKNOWN_STATION", "There is no station $stationId")
}

class StorageUseCases internal constructor(sdk: AndroidTalroVoSdk) : UseCases(sdk) {
    fun getData(key: String, callback: UseCaseCallback<ByteArray>) = answer(callback) { sdk.storage.get(key) }

    fun saveData(key: String, value: ByteArray, callback: UseCaseCallback<Void?>) = callback.answer(saveData(key, value))

    fun saveData(key: String, value: ByteArray) = result<Void?> {
        sdk.storage.save(key, value)
        null
    }

    fun deleteData(key: String, callback: UseCaseCallback<Void?>) = answer(callback) {
        sdk.storage.delete(key)
        null
    }
}

class InAppMessagingUseCases internal constructor(sdk: AndroidTalroVoSdk) : UseCases(sdk) {
    fun getMainMessage() = result { sdk.config.opt("mainMessage")?.toString() ?: fail("NO_MESSAGE", "The brand has no main message") }
}
