/*
 * Returns the first non-null spot flagged backToOne, or null if none.
 */
package bike.x.shared.viewModels.map

import bike.x.shared.models.data.ParkingSpot

internal fun List<ParkingSpot?>.findBackToOneMarker() =
    find { it?.backToOne == true }
