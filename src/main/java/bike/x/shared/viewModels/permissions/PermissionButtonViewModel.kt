package bike.x.shared.viewModels.permissions

import com.splendo.kaluga.resources.Image

/**
 * The button of a permission card: what it shows and what a press does.
 */
class PermissionButtonViewModel(
    val text: String,
    val icon: Image?,
    val isEnabled: Boolean,
    val onPressed: () -> Unit,
)
