package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.DocumentReferenceSerializer
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.serialization.Serializable

/**
 * A subscription of a user to a plan, for one client app. Field names are the stored keys.
 */
@Serializable
data class SubscriptionData(

    override var documentID: String? = null,

    @Serializable(with = DocumentReferenceSerializer::class)
    val user: DocumentReference? = null,

    val client: String? = null,

    @Serializable(with = DocumentReferenceSerializer::class)
    val subscriptionPlan: DocumentReference? = null,

    val payment: PaymentState? = null,

    @Serializable(with = TimestampSerializer::class)
    val renewalTimestamp: Timestamp? = null,

    val cancelled: Boolean? = null,

    val bikeTracks: List<BikeTrackData>? = null,

    @Serializable(with = TimestampSerializer::class)
    override val activationTimestamp: Timestamp? = null,

    override var active: Boolean? = null,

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

    override val majorVersion: Int? = null,
    override val minorVersion: Int? = null

) : FirestoreIdentifiable, FirestoreDocument
