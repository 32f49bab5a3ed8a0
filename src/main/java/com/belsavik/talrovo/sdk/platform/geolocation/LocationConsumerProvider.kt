package com.belsavik.talrovo.sdk.platform.geolocation

import android.location.Location
import java.util.function.Consumer

/**
 * Provides a [Consumer] for [Location], which does nothing.
 */
internal object LocationConsumerProvider : () -> Consumer<Location> {

    private fun onLocation(location: Location) {}

    /**
     * Every returned consumer discards its location; nothing is stored or forwarded.
     */
    override operator fun invoke(): Consumer<Location> = Consumer(::onLocation)
}
