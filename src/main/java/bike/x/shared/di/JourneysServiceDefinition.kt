/*
 * Koin definition that binds JourneysService to a new JourneysServiceImpl, built without
 * arguments.
 */
package bike.x.shared.di

import bike.x.shared.service.JourneysService
import bike.x.shared.service.JourneysServiceImpl
import org.koin.core.definition.Definition

val JourneysServiceDefinition: Definition<JourneysService> = {
    JourneysServiceImpl()
}
