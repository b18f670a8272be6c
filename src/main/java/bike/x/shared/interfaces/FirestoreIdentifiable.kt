package bike.x.shared.interfaces

/**
 * A Firestore document whose id is not part of its stored fields: it is set after decoding and read for updates.
 */
interface FirestoreIdentifiable {
    var documentID: String?
}
