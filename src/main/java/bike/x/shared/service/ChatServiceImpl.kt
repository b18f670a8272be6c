/*
 * Wraps a platform chat implementation behind ChatService, and does nothing when the app variant
 * disables chat. When chat is enabled, construction initializes the platform and subscribes to two
 * broadcasts. Each broadcast makes the service pull a fresh value from the platform into a state
 * flow that callers observe. User and conversation calls reach the platform only while chat is
 * enabled.
 */
package bike.x.shared.service

import bike.x.shared.util.safeInject
import bike.x.shared.models.AppVariant
import bike.x.shared.models.data.User

import com.freshchat.consumer.sdk.exception.MethodNotAllowedException

import java.util.HashMap

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

import org.koin.core.component.KoinComponent

/**
 * Freshchat chat service
 */

class ChatServiceImpl(
    private val platform: ChatServiceInterface,
) : ChatService, KoinComponent {
    private val appVariant: AppVariant by safeInject()
    private val broadcastService: BroadcastService by safeInject()

    private val listeners = mutableListOf<BroadcastListener>()

    private val _restoreID = MutableStateFlow<String?>(null)
    override val restoreID = _restoreID.asStateFlow()

    private val _unreadCount = MutableStateFlow(0)
    override val unreadCount = _unreadCount.asStateFlow()

    /**
     * Read once at construction, so later variant changes are not seen. The init block below
     * relies on this value already being set.
     */
    override val isEnabled: Boolean = appVariant.isChatEnabled

    init {
        if (isEnabled) {
            platform.init()
            // The handles returned by addListener are kept so finalize can cancel them.
            listeners.add(broadcastService.addListener(platform.getFreshchatUserRestoreIdGenerated()) {
                onRestoreIdGenerated()
            })
            listeners.add(broadcastService.addListener(platform.getFreshchatUnreadMessageCountChanged()) {
                onUnreadMessageCountChanged()
            })
        }
    }

    // Cancel the registered broadcast listeners when this service is collected
    @Suppress("removal")
    protected fun finalize() {
        listeners.forEach {
            it.cancel()
        }
    }

    override fun setUser(user: User) {
        if (!isEnabled) { return }
        platform.setUser(user)
    }

    @Throws(MethodNotAllowedException::class)
    fun setUserProperties(properties: HashMap<String, String>) {
        if (!isEnabled) { return }
        platform.setUserProperties(properties)
    }

    fun resetUser() {
        if (!isEnabled) { return }
        platform.resetUser()
    }

    override fun showConversations() {
        if (!isEnabled) { return }
        platform.showConversations()
    }

    private fun onRestoreIdGenerated() {
        _restoreID.value = platform.getRestoreID()
    }

    private fun onUnreadMessageCountChanged() {
        // The count arrives through a callback, so the flow changes whenever the platform invokes
        // it, not necessarily before this method returns.
        platform.getUnreadCount {
            _unreadCount.value = it
        }
    }
}
