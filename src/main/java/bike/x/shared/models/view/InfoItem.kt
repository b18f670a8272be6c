/*
 * Holds a primary and a secondary text, each with its own style, plus a layout weight that
 * defaults to 1.
 */
package bike.x.shared.models.view

import bike.x.shared.resources.TextStyle
import bike.x.shared.resources.TextStyles

data class InfoItem(
    val primaryText: String,
    val primaryTextStyle: TextStyle = TextStyles.textOnBackground4Small,
    val secondaryText: String,
    val secondaryTextStyle: TextStyle = TextStyles.textOnBackground2Large,
    val weight: Float = 1f,
)
