package bike.x.shared.di

import bike.x.shared.service.LocksService
import bike.x.shared.service.LocksServiceImpl
import org.koin.core.definition.Definition

/**
 * Only the LocksService interface can be resolved, not the Impl class.
 */
val LocksServiceDefinition: Definition<LocksService> = {
    LocksServiceImpl()
}
