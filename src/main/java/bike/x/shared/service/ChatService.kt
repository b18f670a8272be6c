package bike.x.shared.service

import bike.x.shared.models.data.User
import kotlinx.coroutines.flow.StateFlow
import org.koin.core.scope.Scope
import java.util.HashMap

interface ChatService {
    val restoreID: StateFlow<String?>
    val unreadCount: StateFlow<Int>
    val isEnabled: Boolean
    fun setUser(user: User)
    fun showConversations()
}

/**
 * The chat SDK of the platform; the broadcast action names tell when the restore id or unread count changes.
 */
interface ChatServiceInterface {
    fun init()
    fun getFreshchatUserRestoreIdGenerated(): String
    fun getFreshchatUnreadMessageCountChanged(): String
    fun setUser(user: User)
    fun setUserProperties(properties: HashMap<String, String>)
    fun resetUser()
    fun showConversations()
    fun getRestoreID(): String?
    fun getUnreadCount(callback: (Int) -> Unit)
}

/**
 * Chat is off in this build ([ChatServiceImpl] never calls the platform), so the platform does nothing.
 */
object ChatServiceInterfaceProvider {
    fun get(scope: Scope): ChatServiceInterface = object : ChatServiceInterface {
        override fun init() = Unit
        override fun getFreshchatUserRestoreIdGenerated() = "bike.x.chat.RESTORE_ID_GENERATED"
        override fun getFreshchatUnreadMessageCountChanged() = "bike.x.chat.UNREAD_COUNT_CHANGED"
        override fun setUser(user: User) = Unit
        override fun setUserProperties(properties: HashMap<String, String>) = Unit
        override fun resetUser() = Unit
        override fun showConversations() = Unit
        override fun getRestoreID(): String? = null
        override fun getUnreadCount(callback: (Int) -> Unit) = callback(0)
    }
}

object ChatServiceProvider {
    fun get(scope: Scope): ChatService = ChatServiceImpl(scope.get())
}
