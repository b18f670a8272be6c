/*
 * Exposes the constructor-supplied TimerServiceImpl as TimerServiceManaged and returns the same
 * object on every call. If TimerServiceDefinition gets the same instance, both interfaces resolve
 * to one timer.
 */
package bike.x.shared.di

import bike.x.shared.service.TimerServiceImpl
import bike.x.shared.service.TimerServiceManaged
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class TimerServiceManagedDefinition(
    private val timerService: TimerServiceImpl
) : (Scope, ParametersHolder) -> TimerServiceManaged {

    override fun invoke(scope: Scope, parameters: ParametersHolder): TimerServiceManaged {
        return timerService
    }
}
