/*
 * Koin definition binding MapService to a new MapServiceImpl without arguments.
 */
package bike.x.shared.di

import bike.x.shared.service.MapService
import bike.x.shared.service.MapServiceImpl
import org.koin.core.definition.Definition

val MapServiceDefinition: Definition<MapService> = {
    MapServiceImpl()
}
