/*
 * Exposes named images for shared code. Each property resolves its image by name through Kaluga's
 * asImage every time it is read, and nothing is cached. A fallback image taken from Koin is passed
 * as the default, and a name that still yields no image raises an error.
 */
package bike.x.shared.resources

import com.splendo.kaluga.resources.Image
import com.splendo.kaluga.resources.asImage
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

object Images: KoinComponent {

    /**
     * Runs when Images is first initialized, so a FallbackImage must be registered in Koin before any
     * image is read.
     */
    val fallbackImage: FallbackImage = get()
    /**
     * Its image is mutable and read on each load, so setting it later changes the default passed
     * to later loads.
     */
    class FallbackImage(
        var defaultTestImage: Image? = null
    )

    val back: Image get() = load("back")
    val bikeBlob1: Image get() = load("bike_blob1")
    val bikeBlob2: Image get() = load("bike_blob2")
    val bikeBlob3: Image get() = load("bike_blob3")
    val bikeBlob4: Image get() = load("bike_blob4")
    val bikeParts1: Image get() = load("bike_parts1")
    val bikeParts2a: Image get() = load("bike_parts2a")
    val bikeParts2b: Image get() = load("bike_parts2b")
    val bikeParts3: Image get() = load("bike_parts3")
    val bikeParts4: Image get() = load("bike_parts4")
    val bike: Image get() = load("bike")
    val bluetooth: Image get() = load("bluetooth")
    val chat: Image get() = load("chat")
    val check: Image get() = load("check")
    val close: Image get() = load("close")
    val disclosure: Image get() = load("disclosure")
    val dismiss: Image get() = load("dismiss")
    val eye: Image get() = load("eye")
    val finish: Image get() = load("finish")
    val info: Image get() = load("info")
    val location: Image get() = load("location")
    val lock: Image get() = load("lock")
    val locked: Image get() = load("locked")
    val logo: Image get() = load("logo")
    val magnifier: Image get() = load("magnifier")
    val marker: Image get() = load("marker")
    val minus: Image get() = load("minus")
    val more: Image get() = load("more")
    val plus: Image get() = load("plus")
    val profile: Image get() = load("profile")
    val select: Image get() = load("select")
    val tag: Image get() = load("tag")
    val unlocked: Image get() = load("unlocked")
    val up: Image get() = load("up")
    val wrench: Image get() = load("wrench")
    /**
     * Resource names use snake_case while properties use camelCase, e.g. bluetoothPermissions
     * loads bluetooth_permissions.
     */
    val bluetoothPermissions: Image get() = load("bluetooth_permissions")
    val locationPermissions: Image get() = load("location_permissions")

    /**
     * If asImage still returns null, an IllegalArgumentException naming the image is thrown.
     * Because properties reload on each access, a missing "back" fails on every read of back, not
     * just the first.
     */
    private fun load(name: String): Image {
        return name.asImage(defaultValue = fallbackImage.defaultTestImage) ?: throw IllegalArgumentException("'$name' image not found!")
    }

}
