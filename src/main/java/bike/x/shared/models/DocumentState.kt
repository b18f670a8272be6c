package bike.x.shared.models

/**
 * The filter a query applies to a document's `active` field: ACTIVE keeps `active == true`, ANY
 * keeps everything.
 */
enum class DocumentState {
    ACTIVE,
    ANY
}
