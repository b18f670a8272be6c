/*
 * Builds the permission screen's state from PermissionsService: a list of permission cards and a
 * subtitle built from the counts. The service's denied-or-disabled stream is turned into
 * PermissionCardData by createPermissionCardData, with a flag saying whether the card is for a
 * disabled system service. Each card is then wrapped in a PermissionCardViewModel. Both
 * observables run on the view model's coroutineScope and start from placeholders, an empty list
 * and an empty string, until the service emits.
 */
package bike.x.shared.viewModels.permissions

import bike.x.shared.models.AppPermissions
import bike.x.shared.models.Strings
import bike.x.shared.models.data.PermissionCardData
import bike.x.shared.resources.Images
import bike.x.shared.service.PermissionsService
import bike.x.shared.util.safeInject

import com.splendo.kaluga.architecture.observable.FlowInitializedObservable
import com.splendo.kaluga.architecture.observable.toInitializedObservable
import com.splendo.kaluga.architecture.viewmodel.BaseViewModel
import com.splendo.kaluga.permissions.Permission
import com.splendo.kaluga.permissions.bluetooth.BluetoothPermission
import com.splendo.kaluga.permissions.location.LocationPermission

import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest

import org.koin.core.component.KoinComponent

class PermissionsViewModel : BaseViewModel(), KoinComponent {

    private val permissionsService by safeInject<PermissionsService>()
    /**
     * Kotlin runs property initializers in declaration order, so both count flows must be declared
     * above subtitle, which reads them as soon as it is built.
     */
    private val deniedPermissionsCount = permissionsService.deniedPermissionsCount

    private val disabledServicesCount = permissionsService.disabledServicesCount

    // Denied permissions first, then permissions whose system service is disabled
    val permissionCardViewModels: FlowInitializedObservable<List<PermissionCardViewModel>> = permissionsService.deniedOrDisabledPermissions
        .mapLatest { (deniedPermissions, disabledServices) ->
            (deniedPermissions.map {
                // mapLatest cancels an unfinished mapping when a newer pair arrives. Denied
                // permissions get the permission wording and an enabled card.
                createPermissionCardData(it, false)
            } + disabledServices.map {
                // A disabled service gets the services wording and isEnabled false. For example, a
                // disabled Bluetooth service yields servicesBluetoothTitle and
                // servicesBluetoothButtonTitle.
                createPermissionCardData(it, true)
            }).toList()
        }
        .map { list -> list.map { PermissionCardViewModel(it) } }
        .toInitializedObservable(emptyList(), coroutineScope)

    val title: String = Strings.permissionsTitle
    /**
     * combine emits only after both count flows have emitted at least once, so the subtitle stays
     * "" until then. After that, any change to either count rebuilds the subtitle string.
     */
    val subtitle: FlowInitializedObservable<String> = combine(
        disabledServicesCount,
        deniedPermissionsCount
    ) { disabledServices, deniedPermissions ->
        Strings.permissionsSubtitle(disabledServices, deniedPermissions)
    }.toInitializedObservable(
        "", coroutineScope
    )

    /**
     * Only Bluetooth and Location are mapped. Description, image, icon and type are the same in
     * both modes, while the title, the button title and isEnabled depend on isServiceDisabled.
     */
    private fun createPermissionCardData(permission: Permission, isServiceDisabled: Boolean): PermissionCardData =
        when (permission) {
            is BluetoothPermission -> {
                PermissionCardData(
                    title = if (isServiceDisabled) Strings.servicesBluetoothTitle else Strings.permissionsBluetoothTitle,
                    description = Strings.permissionsBluetoothDescription,
                    imagePlaceHolder = Images.bluetoothPermissions,
                    buttonTitle = if (isServiceDisabled) Strings.servicesBluetoothButtonTitle else Strings.permissionsBluetoothButtonTitle,
                    buttonIcon = Images.bluetooth,
                    type = AppPermissions.BLUETOOTH,
                    isEnabled = !isServiceDisabled
                )
            }

            is LocationPermission -> {
                PermissionCardData(
                    title = if (isServiceDisabled) Strings.servicesLocationTitle else Strings.permissionsLocationTitle,
                    description = Strings.permissionsLocationDescription,
                    imagePlaceHolder = Images.locationPermissions,
                    buttonTitle = if (isServiceDisabled) Strings.servicesLocationButtonTitle else Strings.permissionsLocationButtonTitle,
                    buttonIcon = Images.location,
                    type = AppPermissions.LOCATION,
                    isEnabled = !isServiceDisabled
                )
            }

            else -> {
                // Any other Permission subtype in the service stream throws inside the mapLatest
                // transform rather than being skipped.
                throw Exception("Non declared permission requested: $permission")
            }
        }
}
