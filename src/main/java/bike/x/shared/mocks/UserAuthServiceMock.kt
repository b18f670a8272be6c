/*
 * Fakes the login service for tests, with one MutableStateFlow holding the logged-in flag as the
 * shared state. createUser, signIn and a successful signInWithToken set the flag, and signOut
 * clears it. authUserState maps each change of the flag to LoggedIn with the configured user, or
 * to NotLoggedIn. Public MutableStateFlows let tests preset answers (email verified, account
 * exists, token result) and read how often the sign-in and sign-out methods ran. The email,
 * password and token arguments are ignored.
 */
package bike.x.shared.mocks

import bike.x.shared.models.data.User
import bike.x.shared.models.data.UserData
import bike.x.shared.models.data.UserType
import bike.x.shared.service.AuthUserState
import bike.x.shared.service.UserAuthService
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest

class UserAuthServiceMock(
    initialState: Boolean,
    private val user: UserMock = regularUser
) : UserAuthService {

    private val loggedInState = MutableStateFlow(initialState)

    /**
     * The setter writes the same flow that signIn and signOut use, so setting it from a test also
     * drives authUserState.
     */
    override var isLoggedIn: Boolean
        get() = loggedInState.value
        set(value) {
            loggedInState.value = value
        }

    override val authUserState = loggedInState.mapLatest {
        if (it) AuthUserState.LoggedIn(user)
        else AuthUserState.NotLoggedIn
    }

    /**
     * Emits the configured user even while logged out.
     */
    override val loggedInUser: Flow<UserMock?> = flowOf(user)

    override val isEmailVerified: Boolean get() = isEmailVerifiedValue.value

    /**
     * Copies the initial login flag once, so later sign-ins leave it unchanged. This works because
     * loggedInState is initialised above.
     */
    val isEmailVerifiedValue = MutableStateFlow(isLoggedIn)

    /**
     * Returns the preset value, true by default, for any email.
     */
    override suspend fun checkAccountExists(email: String): Boolean = checkAccountExistsValue.value
    val checkAccountExistsValue = MutableStateFlow(true)

    override suspend fun createUser(name: String, email: String, password: String, phoneNumber: String): UserMock? {
        loggedInState.value = true
        return user
    }

    val signInWithEmailCalledTimes = MutableStateFlow(0)
    override suspend fun signIn(email: String, password: String): UserMock? {
        loggedInState.value = true
        signInWithEmailCalledTimes.value++
        return user
    }

    // A null return value simulates a failed token sign-in; otherwise the mock's own user signs in
    override suspend fun signInWithToken(token: String): UserMock? {
        // Only whether signInWithTokenValueReturn is null matters here. The user returned is
        // this.user, never the stored value.
        val user = signInWithTokenValueReturn.value?.let {
            loggedInState.value = true
            this.user
        }
        // Counted on both success and failure.
        signInWithTokenCalledTimes.value++
        return user
    }

    val signInWithTokenCalledTimes = MutableStateFlow(0)
    /**
     * Starts as the mock's user, so token sign-in succeeds unless a test sets this to null.
     */
    val signInWithTokenValueReturn = MutableStateFlow<User?>(user)

    override suspend fun refreshUser() = Unit

    val signOutCalledTimes = MutableStateFlow(0)
    override suspend fun signOut() {
        loggedInState.value = false
        signOutCalledTimes.value++
    }

    override suspend fun resetPassword(email: String) = Unit

    override suspend fun sendEmailVerification() = Unit

    companion object {
        /**
         * The presets differ in id, email and UserType. regularUser is the constructor's default
         * user.
         */
        val regularUser = UserMock(
            data = UserData(
                documentID = "xbike_id",
                email = "mock@mail.example",
                phoneNumber = "(123)4567-890",
                type = UserType.REGULAR
            ),
            displayName = "Mr. Mock User",
            isAnonymous = false
        )

        val hybridUserWithReservations = UserMock(
            UserData(
                documentID = "xbike_id_hybrid_1",
                email = "hybridWithReservations@mail.example",
                phoneNumber = "(123)4567-890",
                type = UserType.TOMP_RESERVATION,
            ),
            displayName = "Mr. Hybrid User ",
            isAnonymous = false
        )

        val userDirect = UserMock(
            UserData(
                documentID = "xbike_id_direct_1",
                email = "tompDirect@mail.example",
                phoneNumber = "(123)4567-890",
                type = UserType.TOMP_DIRECT,
            ),
            displayName = "Mr. Direct User ",
            isAnonymous = false
        )
    }
}
