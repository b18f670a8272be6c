package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.DocumentReferenceSerializer
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.serialization.Serializable

/**
 * A bike; its document id is the number the user types. Field names are the stored keys: parkingSpot and pool are the ones queried.
 */
@Serializable
data class BikeData(

    override var documentID: String? = null,

    val name: String? = null,

    val type: String? = null,

    @Serializable(with = DocumentReferenceSerializer::class)
    val parkingSpot: DocumentReference? = null,

    @Serializable(with = DocumentReferenceSerializer::class)
    val lastParkingSpot: DocumentReference? = null,

    @Serializable(with = DocumentReferenceSerializer::class)
    val pool: DocumentReference? = null,

    val status: String? = null,

    @Serializable(with = DocumentReferenceSerializer::class)
    val lock: DocumentReference? = null,

    val defect: String? = null,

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
