/*
 * Koin definition that builds a new ActiveJourneysStateRepo each time it runs, with no
 * dependencies.
 */
package bike.x.shared.di

import bike.x.shared.models.journey.ActiveJourneysStateRepo
import org.koin.core.definition.Definition

val ActiveJourneysStateRepoDefinition: Definition<ActiveJourneysStateRepo> = {
    ActiveJourneysStateRepo()
}
