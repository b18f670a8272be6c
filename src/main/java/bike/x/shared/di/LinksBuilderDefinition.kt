/*
 * Koin definition answering requests for Links.Builder with a Kaluga LinksBuilder.
 */
package bike.x.shared.di

import com.splendo.kaluga.links.Links
import com.splendo.kaluga.links.LinksBuilder
import org.koin.core.definition.Definition

val LinksBuilderDefinition: Definition<Links.Builder> = {
    LinksBuilder()
}
