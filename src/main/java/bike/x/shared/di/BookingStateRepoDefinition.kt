/*
 * Koin definition creating a BookingStateRepo with its no-argument constructor.
 */
package bike.x.shared.di

import bike.x.shared.models.states.BookingStateRepo
import org.koin.core.definition.Definition

val BookingStateRepoDefinition: Definition<BookingStateRepo> = {
    BookingStateRepo()
}
