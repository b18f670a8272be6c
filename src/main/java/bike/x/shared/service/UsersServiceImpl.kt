/*
 * Maps a Firebase auth user to a live app user by watching that user's Firestore document in the
 * Users category, keyed by uid, and combining its data with the auth user's display name and
 * anonymous flag.
 */
package bike.x.shared.service

import bike.x.shared.models.data.User
import bike.x.shared.models.data.UserData
import bike.x.shared.models.data.UserImp
import dev.gitlive.firebase.auth.FirebaseUser
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapLatest
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class UsersServiceImpl() : KoinComponent, UsersService {

    private val firestoreService: FirestoreService by inject()

    @OptIn(ExperimentalCoroutinesApi::class)
    override fun userFromFirebaseUser(user: FirebaseUser): Flow<User?> {
        val reference = FirestoreService
            .Category
            .Users
            .document(user.uid)
        return firestoreService
            .fetchDocumentSnapshot<UserData>(reference)
            .mapLatest {
                // A missing document yields null rather than a user.
                it?.let { UserImp(it, user.displayName, user.isAnonymous) }
            }
    }
}
