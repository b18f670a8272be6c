/*
 * Koin definition binding LinksService to a DefaultLinksService built without arguments.
 */
package bike.x.shared.di

import bike.x.shared.service.DefaultLinksService
import bike.x.shared.service.LinksService
import org.koin.core.definition.Definition

val LinksServiceDefinition: Definition<LinksService> = {
    DefaultLinksService()
}
