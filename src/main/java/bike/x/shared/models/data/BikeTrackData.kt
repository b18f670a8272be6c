/*
 * Defines the serializable record for a bike track stored as a Firestore document. It combines the
 * shared document fields (ID, active flag, server and local lifecycle timestamps, and major and
 * minor version) with the track's own start and end timestamps, type and maxAllowed.
 */
package bike.x.shared.models.data

import bike.x.shared.interfaces.FirestoreDocument
import bike.x.shared.interfaces.FirestoreIdentifiable
import dev.gitlive.firebase.firestore.Timestamp
import dev.gitlive.firebase.firestore.TimestampSerializer
import kotlinx.serialization.Contextual
import kotlinx.serialization.Serializable

@Serializable
data class BikeTrackData(
    // FirestoreIdentifiable
    override var documentID: String? = null,

    // FirestoreDocument
    @Serializable(with = TimestampSerializer::class)
    override val activationTimestamp: Timestamp? = null,
    override var active: Boolean? = null,
    @Serializable(with = TimestampSerializer::class)
    override val creationTimestamp: Timestamp? = null,
    @Serializable(with = TimestampSerializer::class)
    override val deactivationTimestamp: Timestamp? = null,
    @Serializable(with = TimestampSerializer::class)
    override val updatedTimestamp: Timestamp? = null,

    // FirestoreDocument local timestamps
    @Serializable(with = TimestampSerializer::class)
    override val activationTimestampLocal: Timestamp? = null,
    @Serializable(with = TimestampSerializer::class)
    override val deactivationTimestampLocal: Timestamp? = null,
    @Serializable(with = TimestampSerializer::class)
    override val updatedTimestampLocal: Timestamp? = null,

    // FirestoreDocument metadata
    override val majorVersion: Int? = null,
    override val minorVersion: Int? = null,

    // BikeTrackData
    @Contextual
    val endTimestamp: Timestamp,
    val maxAllowed: Int = 1,
    @Contextual
    val startTimestamp: Timestamp,
    val type: String,
): FirestoreIdentifiable, FirestoreDocument
