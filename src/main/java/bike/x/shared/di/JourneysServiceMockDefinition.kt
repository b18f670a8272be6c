/*
 * Binds JourneysService to JourneysServiceMock, built from whatever is registered under the
 * JourneysSymbol qualifier, so resolution fails if nothing matches it.
 */
package bike.x.shared.di

import bike.x.shared.mocks.JourneysServiceMock
import bike.x.shared.service.JourneysService
import org.koin.core.definition.Definition
import org.koin.core.qualifier.named

val JourneysServiceMockDefinition: Definition<JourneysService> = {
    JourneysServiceMock(get(qualifier = named("JourneysSymbol")))
}
