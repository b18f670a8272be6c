/*
 * Builds a new Kaluga LocationMonitor with default builder settings on each call.
 */
package bike.x.domain.di

import com.splendo.kaluga.location.LocationMonitor
import org.koin.core.scope.Scope

object LocationMonitorProvider {
    fun get(scope: Scope): LocationMonitor = LocationMonitor.Builder().create()
}
