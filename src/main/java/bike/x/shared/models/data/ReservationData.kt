/*
 * Models one reservation document stored in Firestore. The parking spot, subscription and user are
 * kept as document references through DocumentReferenceSerializer, and every timestamp goes
 * through TimestampSerializer. Every property is nullable and has a default, so a document that
 * lacks any field still decodes. A missing bikeType falls back to "standard", while an explicit
 * null stays null. The override properties fulfil FirestoreIdentifiable and FirestoreDocument.
 */
package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.DocumentReferenceSerializer
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.serialization.Serializable

/**
 * Only documentID, bikeType, tompState and active are var and can be reassigned on an instance.
 * Every other property is val and changes only through copy.
 */
@Serializable
data class ReservationData(

    override var documentID: String? = null,

    @Serializable(with = DocumentReferenceSerializer::class)
    val parkingSpot: DocumentReference? = null,

    var bikeType: String? = "standard",

    @Serializable(with = DocumentReferenceSerializer::class)
    val subscription: DocumentReference? = null,

    var tompState: String? = null,

    @Serializable(with = DocumentReferenceSerializer::class)
    val user: DocumentReference? = null,

    @Serializable(with = TimestampSerializer::class)
    val endTime: Timestamp? = null,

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
