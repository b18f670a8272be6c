/*
 * Koin definition creating a HomeRoutingNavigator with its no-argument constructor.
 */
package bike.x.shared.di

import bike.x.shared.navigation.HomeRoutingNavigator
import org.koin.core.definition.Definition

val HomeRoutingNavigatorDefinition: Definition<HomeRoutingNavigator> = {
    HomeRoutingNavigator()
}
