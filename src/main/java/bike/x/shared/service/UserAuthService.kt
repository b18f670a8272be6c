/*
 * Declares the authentication contract: the signed-in state and user as flows, plain checks of
 * sign-in and e-mail verification, and suspending calls to check, create, sign in, refresh, sign
 * out, reset a password and send a verification e-mail.
 */
package bike.x.shared.service

import bike.x.shared.models.data.User
import kotlinx.coroutines.flow.Flow

interface UserAuthService {
    val authUserState: Flow<AuthUserState>
    /**
     * Null while nobody is signed in or the user has no users document.
     */
    val loggedInUser: Flow<User?>
    val isLoggedIn: Boolean
    val isEmailVerified: Boolean

    suspend fun checkAccountExists(email: String): Boolean
    suspend fun createUser(name: String, email: String, password: String, phoneNumber: String): User?
    suspend fun signIn(email: String, password: String): User?
    suspend fun signInWithToken(token: String): User?
    suspend fun refreshUser()
    suspend fun signOut()
    suspend fun resetPassword(email: String)
    suspend fun sendEmailVerification()
}
