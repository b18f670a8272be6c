/*
 * Exposes one TimerServiceImpl as TimerService: the instance comes in through the constructor, and
 * every invocation returns that same object without creating another.
 */
package bike.x.shared.di

import bike.x.shared.service.TimerService
import bike.x.shared.service.TimerServiceImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class TimerServiceDefinition(
    private val timerService: TimerServiceImpl
) : (Scope, ParametersHolder) -> TimerService {

    override fun invoke(scope: Scope, parameters: ParametersHolder): TimerService {
        return timerService
    }
}
