package bike.x.shared.navigation

import bike.x.shared.service.ChatService
import kotlinx.coroutines.flow.MutableStateFlow
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * A navigator holds its current and previous routing state; Home has no parent, every other
 * navigator has Home as its parent.
 */
interface RoutingNavigator<S> : KoinComponent {
    val parent: RoutingNavigator<HomeRoutingNavigator.RoutingState>?
    val routingState: MutableStateFlow<S>
    val previousRoutingState: MutableStateFlow<S?>

    fun navigate(state: S) {
        previousRoutingState.value = routingState.value
        routingState.value = state
    }

    fun navigate(block: () -> S) = navigate(block())

    fun showChat() = get<ChatService>().showConversations()

    enum class SystemSettings {
        LOCATION,
        BLUETOOTH,
    }
}
