package bike.x.shared.di

import bike.x.shared.mocks.PermissionsServiceMock
import bike.x.shared.service.PermissionsService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Both grant flags are fixed at construction, so every PermissionsServiceMock built here reports
 * the same pair of values.
 */
internal class PermissionsServiceDefinition(
    private val isLocationGranted: Boolean,
    private val isBluetoothGranted: Boolean
) : (Scope, ParametersHolder) -> PermissionsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PermissionsService = PermissionsServiceMock(
        isLocationGranted = isLocationGranted,
        isBluetoothGranted = isBluetoothGranted
    )
}
