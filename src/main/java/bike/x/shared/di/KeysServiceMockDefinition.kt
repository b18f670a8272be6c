/*
 * Koin definition binding KeysService to a KeysServiceMock built without arguments.
 */
package bike.x.shared.di

import bike.x.shared.mocks.KeysServiceMock
import bike.x.shared.service.KeysService
import org.koin.core.definition.Definition

val KeysServiceMockDefinition: Definition<KeysService> = {
    KeysServiceMock()
}
