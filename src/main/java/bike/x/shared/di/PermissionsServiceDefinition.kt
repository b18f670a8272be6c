/*
 * Supplies PermissionsService to Koin; the mock definition holds location and Bluetooth grant
 * flags set at construction and passes them as initial values to each PermissionsServiceMock,
 * while PermissionsServiceDefinition builds PermissionsServiceImpl with no inputs.
 */
package bike.x.shared.di

import bike.x.shared.mocks.PermissionsServiceMock
import bike.x.shared.service.PermissionsService
import bike.x.shared.service.PermissionsServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Holding two flags makes this a class rather than an object; for example,
 * PermissionsServiceMockDefinition(false, true) yields mocks that start with location not granted
 * and Bluetooth granted.
 */
internal class PermissionsServiceMockDefinition(
    private val isLocationGranted: Boolean,
    private val isBluetoothGranted: Boolean
) : (Scope, ParametersHolder) -> PermissionsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PermissionsService = PermissionsServiceMock(
        isLocationGrantedInitialValue = isLocationGranted,
        isBluetoothGrantedInitialValue = isBluetoothGranted
    )
}

internal object PermissionsServiceDefinition : (Scope, ParametersHolder) -> PermissionsService {
    override fun invoke(scope: Scope, parameters: ParametersHolder): PermissionsService = PermissionsServiceImpl()
}
