package bike.x.shared.di

import bike.x.shared.service.ParkingSpotsService
import bike.x.shared.service.ParkingSpotsServiceImpl
import org.koin.core.definition.Definition

/**
 * Only the ParkingSpotsService interface can be resolved, not the Impl class.
 */
val ParkingSpotsServiceDefinition: Definition<ParkingSpotsService> = {
    ParkingSpotsServiceImpl()
}
