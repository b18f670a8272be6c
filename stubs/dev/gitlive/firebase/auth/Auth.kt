// Stands in for GitLive's firebase-auth (dev.gitlive.firebase.auth) and the Firebase Auth service behind it: accounts from the seed and created ones, password and custom-token sign-in, reset and verification mails recorded.
package dev.gitlive.firebase.auth

import com.google.firebase.auth.FirebaseAuthException
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.FirebaseStandIn
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

val Firebase.auth: FirebaseAuth get() = FirebaseAuth.instance

/** One account of the sign-in service. */
data class Account(
    val uid: String,
    val email: String,
    val password: String,
    val displayName: String = "",
    val emailVerified: Boolean = false,
)

internal class AuthServer {
    val accounts = CopyOnWriteArrayList<Account>()
    val customTokens = ConcurrentHashMap<String, String>()
    val passwordResets = CopyOnWriteArrayList<String>()
    val verificationMails = CopyOnWriteArrayList<String>()
    val currentUser = MutableStateFlow<FirebaseUser?>(null)

    fun account(uid: String) = accounts.first { it.uid == uid }

    fun accountOf(email: String) = accounts.firstOrNull { it.email.equals(email, ignoreCase = true) }

    fun reset() {
        accounts.clear(); customTokens.clear(); passwordResets.clear(); verificationMails.clear()
        currentUser.value = null
    }

    fun change(uid: String, change: (Account) -> Account) {
        accounts.replaceAll { if (it.uid == uid) change(it) else it }
    }
}

private val emailPattern = Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")

private fun checkEmail(email: String) {
    if (!emailPattern.matches(email)) throw FirebaseAuthInvalidCredentialsException("The email address is badly formatted.")
}

class AuthResult internal constructor(val user: FirebaseUser?)

class FirebaseAuth private constructor() {
    private val server get() = FirebaseStandIn.auth

    val currentUser: FirebaseUser? get() = server.currentUser.value

    /** The signed-in user on collection, then after every sign-in and sign-out. */
    val authStateChanged: Flow<FirebaseUser?> get() = server.currentUser

    suspend fun signInWithEmailAndPassword(email: String, password: String): AuthResult {
        checkEmail(email)
        val account = server.accountOf(email)?.takeIf { it.password == password }
            ?: throw FirebaseAuthInvalidCredentialsException("The password is invalid or the user does not have a password.")
        return signIn(account)
    }

    suspend fun signInWithCustomToken(token: String): AuthResult {
        // Tokens are matched against the seed's customTokens table, not verified as signed tokens
        // as Firebase does.
        val uid = server.customTokens[token] ?: throw FirebaseAuthInvalidCredentialsException("The custom token format is incorrect.")
        return signIn(server.account(uid))
    }

    suspend fun createUserWithEmailAndPassword(email: String, password: String): AuthResult {
        checkEmail(email)
        // Unlike Firebase, a password of any length is accepted, and a taken address throws a
        // plain FirebaseAuthException rather than the user-collision subclass.
        val account = synchronized(server) {
            if (server.accountOf(email) != null) {
                throw FirebaseAuthException("The email address is already in use by another account.")
            }
            Account(FirebaseStandIn.firestore.newId(), email, password)
                .also { server.accounts += it }
        }
        return signIn(account)
    }

    suspend fun sendPasswordResetEmail(email: String) {
        checkEmail(email)
        // No mail is sent: only the address is recorded, and only for a known account.
        if (server.accountOf(email) != null) server.passwordResets += email
    }

    suspend fun fetchSignInMethodsForEmail(email: String): List<String> {
        checkEmail(email)
        return if (server.accountOf(email) != null) listOf("password") else emptyList()
    }

    suspend fun signOut() {
        server.currentUser.value = null
    }

    private fun signIn(account: Account) = AuthResult(FirebaseUser(account).also { server.currentUser.value = it })

    internal companion object {
        val instance = FirebaseAuth()
    }
}

/** The signed-in account as it was at sign-in or at the last [reload], as Firebase keeps it. */
class FirebaseUser internal constructor(private var account: Account) {
    private val server get() = FirebaseStandIn.auth

    val uid: String get() = account.uid
    val email: String? get() = account.email
    val displayName: String get() = account.displayName
    val isAnonymous: Boolean get() = false
    val isEmailVerified: Boolean get() = account.emailVerified

    suspend fun reload() {
        account = server.account(uid)
    }

    suspend fun sendEmailVerification() {
        // No mail is sent: the address is only recorded, where FirebaseStandIn.verificationMails
        // lists it.
        server.verificationMails += account.email
    }

    suspend fun updateProfile(displayName: String?) {
        server.change(uid) { it.copy(displayName = displayName.orEmpty()) }
        reload()
    }
}
