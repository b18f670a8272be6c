/*
 * Draws a plain map without tiles. The region's centre sits in the middle of the box, and every
 * point is placed by its Web Mercator distance from that centre at the region's zoom. Region,
 * markers and location are collected as state, so a pan, a zoom or a marker change moves
 * everything on the next composition. Marker taps go to onParkingSpotSelected with the marker id,
 * and taps on the background go to onMapPressed.
 */
package bike.x.ui.layout.home.map

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import bike.x.shared.models.map.MapRegion
import bike.x.shared.resources.TextStyles
import bike.x.shared.viewModels.map.MapViewModel
import bike.x.shared.viewModels.map.ParkingSpotMarker
import bike.x.ui.common.util.LocalAppColors
import bike.x.ui.common.util.composeThemedColor
import bike.x.ui.common.view.XBText
import com.splendo.kaluga.location.Location
import kotlin.math.PI
import kotlin.math.ln
import kotlin.math.pow
import kotlin.math.tan

/**
 * Marker diameter in dp; the position helper subtracts half of it so the marker is centred on its
 * spot.
 */
private const val MARKER_SIZE = 40

// Web Mercator: the whole world is 256 dp wide at zoom 0 and doubles with each zoom step.
private fun MapRegion.offsetOf(latitude: Double, longitude: Double): Pair<Dp, Dp> {
    // At zoom 0 the world is 256 dp wide, and at zoom 2 it is 1024 dp.
    val worldSize = 256 * 2.0.pow(zoom)
    fun x(lon: Double) = (lon + 180) / 360 * worldSize
    // Latitude 0 gives tan(π/4) = 1 and ln 1 = 0, so y is half the world size. Higher latitudes
    // give smaller y, so north is up.
    fun y(lat: Double) = (1 - ln(tan(PI / 4 + lat * PI / 360)) / PI) / 2 * worldSize
    // Offsets are relative to the centre. At zoom 0, longitude 90 against a centre at 0 gives
    // x(90) = 192 and x(0) = 128, so the point sits 64 dp to the right.
    return (x(longitude) - x(center.longitude)).dp to (y(latitude) - y(center.latitude)).dp
}

/**
 * A plain map of the region: one marker per parking spot with its count of available bikes, and
 * the user's position. A tap on a marker selects its spot, a tap elsewhere clears the selection.
 */
@Composable
fun MapLayout(viewModel: MapViewModel) {
    val region by viewModel.mapRegion.stateFlow.collectAsState()
    val markers by viewModel.parkingSpotMarkers.stateFlow.collectAsState()
    val location by viewModel.currentLocation.stateFlow.collectAsState()
    val colors = LocalAppColors.current
    BoxWithConstraints(
        Modifier.fillMaxSize()
            .background(colors.backgroundColor.composeThemedColor())
            .pointerInput(viewModel) { detectTapGestures { viewModel.onMapPressed() } },
    ) {
        // Centres an element of the given size on a point: the box centre plus the offset, minus
        // half the size. In a 400 by 800 dp box, an offset of (64, 0) and a size of 40 give an
        // offset of (244, 380).
        fun Modifier.at(latitude: Double, longitude: Double, size: Int): Modifier {
            val (x, y) = region.offsetOf(latitude, longitude)
            return offset(maxWidth / 2 + x - (size / 2).dp, maxHeight / 2 + y - (size / 2).dp).size(size.dp)
        }
        // Drawn first, so a marker at the user's position stays visible and tappable.
        (location as? Location.KnownLocation)?.takeIf { viewModel.showsUserLocation }?.let {
            Box(
                Modifier.at(it.latitude, it.longitude, 16)
                    .background(colors.secondaryColor.composeThemedColor(), CircleShape)
                    .border(2.dp, colors.surfaceColor.composeThemedColor(), CircleShape),
            )
        }
        // Markers without a location are skipped.
        markers.forEach { marker ->
            marker.location?.let { MapMarker(marker, Modifier.at(it.latitude, it.longitude, MARKER_SIZE)) { viewModel.onParkingSpotSelected(marker.id) } }
        }
    }
}

@Composable
private fun MapMarker(marker: ParkingSpotMarker, modifier: Modifier, onClick: () -> Unit) {
    // isSelected is a plain flow here, so the marker shows as unselected until the flow first
    // emits.
    val isSelected by marker.isSelected.collectAsState(false)
    val colors = LocalAppColors.current
    Box(
        modifier
            .background(if (isSelected) colors.onBackgroundColor.composeThemedColor() else colors.primaryColor.composeThemedColor(), CircleShape)
            .border(2.dp, colors.surfaceColor.composeThemedColor(), CircleShape)
            .clickable(onClick = onClick)
            .semantics { contentDescription = marker.name }
            .testTag(marker.id),
        contentAlignment = Alignment.Center,
    ) {
        XBText(marker.availableBikesCount, style = TextStyles.markerTitle)
    }
}
