/*
 * Holds display data for a permission card: texts, images, its AppPermissions type and an enabled
 * flag.
 */
package bike.x.shared.models.data

import bike.x.shared.models.AppPermissions
import com.splendo.kaluga.resources.Image

data class PermissionCardData(
    val title: String,
    val description: String,
    val imagePlaceHolder: Image,
    val buttonTitle: String,
    val buttonIcon: Image,
    val type: AppPermissions,
    val isEnabled: Boolean
    )
