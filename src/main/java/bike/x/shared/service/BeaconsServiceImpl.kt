/*
 * Publishes the string IDs of beacons reported by the injected Beacons and starts or stops their
 * monitoring, but only when the injected AppVariant enables beacons. Otherwise the flow emits one
 * empty list and start and stop do nothing. Both dependencies are resolved through Koin.
 */
package bike.x.shared.service

import bike.x.shared.models.AppVariant

import com.splendo.kaluga.bluetooth.beacons.Beacons
import com.splendo.kaluga.logging.debug

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class BeaconsServiceImpl : BeaconsService, KoinComponent {
    private companion object {
        private const val TAG = "BeaconsService"
    }

    private val coroutineScope = MainScope()
    private val appVariant by inject<AppVariant>()
    private val beacons by inject<Beacons>()

    /**
     * The flow is chosen when the object is built, so Koin must already provide AppVariant at
     * construction, and Beacons too when beacons are enabled.
     */
    override val foundBeacons: Flow<List<String>> =
        if (appVariant.usesBeacons) {
            beacons.beacons.map { beaconsList ->
                val beaconIds =
                    beaconsList.map { beaconInfo ->
                        beaconInfo.beaconID.asString()
                    }
                debug(TAG) { "Found beacons: $beaconIds" }
                beaconIds
            }
        } else {
            flowOf(emptyList())
        }

    /**
     * Unlike start and stop, this is not gated by usesBeacons, so it asks Beacons in every
     * variant.
     */
    override suspend fun isMonitoring(): StateFlow<Boolean> = beacons.isMonitoring()

    override fun start() {
        if (appVariant.usesBeacons) {
            // Monitoring is launched in this object's own MainScope.
            beacons.startMonitoring(coroutineScope)
        }
    }

    override fun stop() {
        if (appVariant.usesBeacons) {
            beacons.stopMonitoring()
        }
    }
}
