/*
 * Tracks the device location through a Kaluga location state repo built from the given permission
 * and keeps the latest fresh known location in a state flow. start launches one collecting job in
 * the caller's scope and stop cancels and clears it so start can launch again. Each update is
 * reduced to a known location or null, and to null when expired. getKnownLocationOrNull waits on
 * that state flow.
 */
package bike.x.shared.service

import com.splendo.kaluga.base.AtomicReferenceDelegate
import com.splendo.kaluga.location.Location
import com.splendo.kaluga.location.LocationStateRepo
import com.splendo.kaluga.location.LocationStateRepoBuilder
import com.splendo.kaluga.location.location
import com.splendo.kaluga.permissions.location.LocationPermission
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class LocationServiceImpl(permission: LocationPermission) : LocationService, KoinComponent {

    companion object {
        /**
         * Bounds how long getKnownLocationOrNull waits for a known location before returning a
         * flow of null.
         */
        private const val LOCATION_TIMEOUT_MS = 5_000L
        /**
         * Known locations older than now minus this many milliseconds are stored as null.
         */
        private const val EXPIRATION_OFFSET_MS = 10_000L
    }

    private val repoBuilder: LocationStateRepoBuilder by inject()
    /**
     * Created during construction, so the injected builder is resolved then rather than lazily.
     */
    private val locationStateRepo: LocationStateRepo = repoBuilder.create(permission, false)
    private var locationJob: Job? by AtomicReferenceDelegate()

    private val _currentLocation = MutableStateFlow<Location?>(null)
    override val currentLocation: StateFlow<Location?> = _currentLocation.asStateFlow()

    /**
     * True for a non-null job that is not cancelled; a job that completed normally still counts,
     * so start then does nothing.
     */
    private val isCollecting: Boolean
        get() = locationJob?.isCancelled == false && locationJob != null

    override fun start(scope: CoroutineScope) {
        if (isCollecting) return

        locationJob = scope.launch {
            startObservingLocation()
        }
    }

    override fun stop() {
        locationJob?.cancel()
        locationJob = null
    }

    private suspend fun startObservingLocation() {
        locationStateRepo.location()
            .map { location ->
                when (location) {
                    is Location.KnownLocation -> location
                    is Location.UnknownLocation -> null
                }
            }
            .collect { knownLocation ->
                _currentLocation.value = filterExpired(knownLocation)
            }
    }

    /**
     * Suspends up to the timeout until the state holds a known location, returning at once if it
     * already does; the flow is built afterwards and emits that one value, or null on timeout.
     */
    override suspend fun getKnownLocationOrNull(): Flow<Location.KnownLocation?> {
        return flowOf(withTimeoutOrNull(LOCATION_TIMEOUT_MS) {
            _currentLocation.filterIsInstance<Location.KnownLocation>().first()
        })
    }

    private fun filterExpired(knownLocation: Location.KnownLocation?): Location.KnownLocation? {
        return if (knownLocation != null) {
            // time.ms is milliseconds and seconds is whole seconds, hence the scaling; at now =
            // 1,000,000 s the cutoff is 999,990,000 ms, so a fix at 999,989,999 ms becomes null.
            if (knownLocation.time.ms < Timestamp.now().seconds * 1000 - EXPIRATION_OFFSET_MS) {
                null // Location is expired
            } else {
                knownLocation
            }
        } else {
            null
        }
    }
}
