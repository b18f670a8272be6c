/*
 * Koin definition that binds BeaconsService to a new BeaconsServiceImpl with no dependencies.
 */
package bike.x.shared.di

import bike.x.shared.service.BeaconsService
import bike.x.shared.service.BeaconsServiceImpl
import org.koin.core.definition.Definition

val BeaconsServiceDefinition: Definition<BeaconsService> = {
    BeaconsServiceImpl()
}
