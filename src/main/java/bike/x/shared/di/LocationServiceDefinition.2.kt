package bike.x.shared.di

import bike.x.shared.service.LocationService
import bike.x.shared.service.LocationServiceImpl
import com.splendo.kaluga.permissions.location.LocationPermission
import org.koin.core.definition.Definition

val LocationServiceDefinition: Definition<LocationService> = {
    LocationServiceImpl(get<LocationPermission>())
}
