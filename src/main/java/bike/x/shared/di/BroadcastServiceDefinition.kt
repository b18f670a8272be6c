/*
 * Koin definition that binds BroadcastService to a new BroadcastServiceImpl taking no arguments.
 */
package bike.x.shared.di

import bike.x.shared.service.BroadcastService
import bike.x.shared.service.BroadcastServiceImpl
import org.koin.core.definition.Definition

val BroadcastServiceDefinition: Definition<BroadcastService> = {
    BroadcastServiceImpl()
}
