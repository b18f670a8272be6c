package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.DocumentReferenceSerializer
import dev.gitlive.firebase.firestore.GeoPoint
import dev.gitlive.firebase.firestore.GeoPointSerializer
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.serialization.Serializable

/**
 * A ride of a user on a bike, with the status updates it went through. Field names are the stored keys.
 */
@Serializable
data class JourneyData(

    override var documentID: String? = null,

    @Serializable(with = DocumentReferenceSerializer::class)
    val bike: DocumentReference? = null,

    val merchantData: String? = null,

    @Serializable(with = DocumentReferenceSerializer::class)
    val reservation: DocumentReference? = null,

    @Serializable(with = DocumentReferenceSerializer::class)
    val subscription: DocumentReference? = null,

    @Serializable(with = DocumentReferenceSerializer::class)
    val user: DocumentReference? = null,

    @Serializable(with = GeoPointSerializer::class)
    val startingLocation: GeoPoint? = null,

    @Serializable(with = GeoPointSerializer::class)
    val currentLocation: GeoPoint? = null,

    @Serializable(with = GeoPointSerializer::class)
    val endLocation: GeoPoint? = null,

    val statusUpdates: List<Journey.StatusUpdate>? = null,

    @Serializable(with = TimestampSerializer::class)
    val startTime: Timestamp? = null,

    @Serializable(with = DocumentReferenceSerializer::class)
    val startParkingSpot: DocumentReference? = null,

    @Serializable(with = DocumentReferenceSerializer::class)
    var endParkingSpot: DocumentReference? = null,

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
