/*
 * Turns a permission card's data into its texts and an observable action button. Each permission
 * of the card's type yields a state flow from the injected permissions service. These flows are
 * combined into one card state, which is forced to disabled when the card data is not enabled.
 * That state is mapped to a button that opens system settings, one that requests the permissions,
 * or no button once everything is granted.
 */
package bike.x.shared.viewModels.permissions

import bike.x.shared.models.AppPermissions
import bike.x.shared.models.asSystemSettings
import bike.x.shared.models.data.PermissionCardData
import bike.x.shared.navigation.ExternalAppHandler
import bike.x.shared.service.PermissionsService

import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.permissions.PermissionState

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class PermissionCardViewModel(
    private val permissionCardData: PermissionCardData,
) : BaseViewModel(), KoinComponent {
    private val permissionsService: PermissionsService by inject()
    private val externalAppService: ExternalAppHandler by inject()
    val title = permissionCardData.title
    val description = permissionCardData.description
    val imagePlaceholder = permissionCardData.imagePlaceHolder

    /**
     * The permissions for the type are looked up once, and each one is mapped to its own state
     * flow.
     */
    private val permissionsListAsFlow =
        with(AppPermissions) { permissionCardData.type.getPermissions() }
            .map { permissionsService.get(it) }

    private val isEnabled = permissionCardData.isEnabled

    // Requestable wins over locked; only when neither is present the card counts as granted.
    private val permissionsState =
        combine(permissionsListAsFlow) {
            if (it.any { permissionState -> permissionState is PermissionState.Denied.Requestable }) {
                PermissionsState.REQUESTABLE
            } else if (it.any { permissionState -> permissionState is PermissionState.Denied.Locked }) {
                PermissionsState.LOCKED
            } else {
                PermissionsState.GRANTED
            }
        }

    private val permissionWithEnabledState =
        permissionsState.map {
            // A disabled card hides the real permission state, so its button always leads to
            // settings.
            if (!isEnabled) PermissionsState.DISABLED else it
        }
    val buttonViewModel =
        permissionWithEnabledState
            .map {
                when (it) {
                    // Locked or disabled permissions cannot be prompted from the app, so the
                    // button sends the user to the system settings for this type.
                    PermissionsState.LOCKED,
                    PermissionsState.DISABLED,
                    ->
                        PermissionButtonViewModel(
                            permissionCardData.buttonTitle,
                            permissionCardData.buttonIcon,
                            true,
                        ) {
                            externalAppService.openSystemSettings(permissionCardData.type.asSystemSettings())
                        }

                    PermissionsState.REQUESTABLE ->
                        PermissionButtonViewModel(permissionCardData.buttonTitle, permissionCardData.buttonIcon, true) {
                            // Requests run one after another inside the view model's scope, in the
                            // order the type's permission list gives.
                            coroutineScope.launch {
                                with(AppPermissions) { permissionCardData.type.getPermissions() }
                                    .forEach { permission -> permissionsService.request(permission) }
                            }
                        }

                    // Null means the card shows no button.
                    PermissionsState.GRANTED -> null
                }
            }
            .toInitializedObservable(null, coroutineScope)

    enum class PermissionsState { LOCKED, REQUESTABLE, GRANTED, DISABLED }
}
