package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.serialization.Serializable

/**
 * A request to delete the account of user uid for a merchant, handled by the backend.
 */
@Serializable
data class UserDeletionRequest(
    val merchantID: String,

    val uid: String,

    @Serializable(with = TimestampSerializer::class)
    val requestTimestamp: Timestamp,

    override val majorVersion: Int? = null,
    override val minorVersion: Int? = null,

    override var active: Boolean? = null,

    @Serializable(with = TimestampSerializer::class)
    override val activationTimestamp: Timestamp? = null,

    @Serializable(with = TimestampSerializer::class)
    override val creationTimestamp: Timestamp? = null,

    @Serializable(with = TimestampSerializer::class)
    override val deactivationTimestamp: Timestamp? = null,

    @Serializable(with = TimestampSerializer::class)
    override val updatedTimestamp: Timestamp? = null,

    @Serializable(with = TimestampSerializer::class)
    override val activationTimestampLocal: Timestamp? = null,

    @Serializable(with = TimestampSerializer::class)
    override val deactivationTimestampLocal: Timestamp? = null,

    @Serializable(with = TimestampSerializer::class)
    override val updatedTimestampLocal: Timestamp? = null,

) : FirestoreDocument
