package bike.x.shared.service

import bike.x.shared.models.data.User
import bike.x.shared.models.data.UserType

/**
 * Whether a user is signed in; exactly these two states.
 */
sealed class AuthUserState {
    data class LoggedIn(val user: User) : AuthUserState() {
        val type: UserType get() = user.userType
    }

    object NotLoggedIn : AuthUserState()
}
