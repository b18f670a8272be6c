/*
 * Koin definition binding KeysService to a new KeysServiceImpl without arguments.
 */
package bike.x.shared.di

import bike.x.shared.service.KeysService
import bike.x.shared.service.KeysServiceImpl
import org.koin.core.definition.Definition

val KeysServiceDefinition: Definition<KeysService> = {
    KeysServiceImpl()
}
