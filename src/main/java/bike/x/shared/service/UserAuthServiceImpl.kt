/*
 * Wraps Firebase Auth and turns each signed-in account into the app's user by way of UsersService.
 * The auth state flows are built on Firebase's auth-state changes. Sign-in and create calls return
 * the first user the users flow emits for the account. Account creation also writes the users
 * document in a Firestore batch before it returns.
 */
package bike.x.shared.service

import bike.x.shared.models.data.User
import bike.x.shared.models.data.UserData
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.auth.FirebaseUser
import dev.gitlive.firebase.auth.auth
import dev.gitlive.firebase.firestore.Timestamp
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.scope.Scope

/**
 * Firebase Auth: the signed-in account, mapped to its [User] through [UsersService].
 */
class UserAuthServiceImpl : UserAuthService, KoinComponent {

    private val usersService: UsersService by inject()
    private val firestoreService: FirestoreService by inject()
    private val auth = Firebase.auth

    /**
     * flatMapLatest moves to the users flow of each new account, and a sign-out emits null, so the
     * flow always reflects the current account.
     */
    override val loggedInUser: Flow<User?> = auth.authStateChanged.flatMapLatest { firebaseUser ->
        firebaseUser?.let { usersService.userFromFirebaseUser(it) } ?: flowOf(null)
    }

    /**
     * Derived from loggedInUser, so a signed-in account whose user maps to null is reported as
     * NotLoggedIn.
     */
    override val authUserState: Flow<AuthUserState> = loggedInUser.mapLatest { user ->
        user?.let { AuthUserState.LoggedIn(it) } ?: AuthUserState.NotLoggedIn
    }

    override val isLoggedIn: Boolean
        get() = auth.currentUser != null

    override val isEmailVerified: Boolean
        get() = auth.currentUser?.isEmailVerified == true

    /**
     * True when the e-mail has at least one sign-in method, e.g. an e-mail with only the password
     * method gives true.
     */
    override suspend fun checkAccountExists(email: String): Boolean =
        auth.fetchSignInMethodsForEmail(email).isNotEmpty()

    /**
     * Creates the account with its users document and signs it in.
     */
    override suspend fun createUser(name: String, email: String, password: String, phoneNumber: String): User? {
        // When the result carries no user it returns null at once, before the profile name or the
        // users document is written.
        val firebaseUser = auth.createUserWithEmailAndPassword(email, password).user ?: return null
        firebaseUser.updateProfile(displayName = name)
        // The users document is keyed by the account uid, and its creation, activation and update
        // timestamps are set by the server.
        firestoreService.batch {
            batch.set(
                FirestoreService.Category.Users.document(firebaseUser.uid),
                UserData.serializer(),
                UserData(email = email, phoneNumber = phoneNumber, active = true),
                false,
                false,
                FirestoreService.Field.CREATION_TIMESTAMP.value to Timestamp.ServerTimestamp,
                FirestoreService.Field.ACTIVATION_TIMESTAMP.value to Timestamp.ServerTimestamp,
                FirestoreService.Field.UPDATED_TIMESTAMP.value to Timestamp.ServerTimestamp,
            )
            commit()
        }
        // The user is read after the batch commits; it is the first value of the users flow, so it
        // can be null.
        return userOf(firebaseUser)
    }

    /**
     * Firebase exceptions are not caught here, so they reach the caller, unlike in
     * signInWithToken.
     */
    override suspend fun signIn(email: String, password: String): User? =
        auth.signInWithEmailAndPassword(email, password).user?.let { userOf(it) }

    /**
     * Null when the token is not accepted.
     */
    override suspend fun signInWithToken(token: String): User? =
        runCatching { auth.signInWithCustomToken(token).user }.getOrNull()?.let { userOf(it) }

    override suspend fun refreshUser() {
        auth.currentUser?.reload()
    }

    override suspend fun signOut() {
        auth.signOut()
    }

    override suspend fun resetPassword(email: String) {
        auth.sendPasswordResetEmail(email)
    }

    override suspend fun sendEmailVerification() {
        auth.currentUser?.sendEmailVerification()
    }

    /**
     * Takes only the first emission of the users flow and stops collecting.
     */
    private suspend fun userOf(firebaseUser: FirebaseUser): User? =
        usersService.userFromFirebaseUser(firebaseUser).first()
}

object UserAuthServiceImplProvider {
    /**
     * Returns a new instance on each call.
     */
    fun get(scope: Scope): UserAuthServiceImpl = UserAuthServiceImpl()
}
