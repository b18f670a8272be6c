package bike.x.shared.mocks

import bike.x.shared.models.data.User
import bike.x.shared.service.ChatService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * Chat switched off: no restore id, no unread messages, and the actions do nothing.
 */
class ChatServiceMock : ChatService {
    override val restoreID: StateFlow<String?> = MutableStateFlow(null)
    override val unreadCount: StateFlow<Int> = MutableStateFlow(0)
    override val isEnabled: Boolean = false

    override fun setUser(user: User) {
        // noop
    }

    override fun showConversations() {
        // noop
    }
}
