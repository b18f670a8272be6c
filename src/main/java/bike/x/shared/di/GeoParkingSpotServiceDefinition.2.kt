package bike.x.shared.di

import bike.x.shared.service.GeoParkingSpotService
import bike.x.shared.service.GeoParkingSpotServiceImpl
import org.koin.core.definition.Definition

/**
 * Only the GeoParkingSpotService interface can be resolved, not the Impl class.
 */
val GeoParkingSpotServiceDefinition: Definition<GeoParkingSpotService> = {
    GeoParkingSpotServiceImpl()
}
