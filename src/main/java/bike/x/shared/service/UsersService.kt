/*
 * Declares the mapping from a Firebase account to a flow of the app's user, which may be null.
 */
package bike.x.shared.service

import bike.x.shared.models.data.User
import dev.gitlive.firebase.auth.FirebaseUser
import kotlinx.coroutines.flow.Flow

interface UsersService {
    fun userFromFirebaseUser(user: FirebaseUser): Flow<User?>
}
