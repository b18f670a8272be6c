/*
 * Builds the Android Koin module, where each platform service is a singleton created on first
 * lookup and ExternalAppService is exposed only as ExternalAppHandler. Beside the module,
 * platformDefinitions supplies the coroutine context for Firestore work.
 */
package bike.x.shared.di

import bike.x.shared.navigation.ExternalAppHandler
import bike.x.shared.navigation.ExternalAppService
import com.splendo.kaluga.bluetooth.BluetoothBuilder
import com.splendo.kaluga.location.LocationStateRepoBuilder
import com.splendo.kaluga.permissions.Permissions
import com.splendo.kaluga.permissions.PermissionsBuilder
import com.splendo.kaluga.permissions.bluetooth.registerBluetoothPermission
import com.splendo.kaluga.permissions.location.LocationPermission
import com.splendo.kaluga.permissions.location.registerLocationPermission
import com.splendo.kaluga.system.network.state.NetworkStateRepoBuilder
import kotlinx.coroutines.Dispatchers
import org.koin.core.module.Module
import org.koin.core.scope.Scope
import org.koin.dsl.ModuleDeclaration
import org.koin.dsl.module
import kotlin.coroutines.CoroutineContext

/**
 * Android's bindings, loaded through createModule().
 */
object PlatformModuleFactory {

    /**
     * Each call returns a new Module built from the same declaration lambda.
     */
    fun createModule(): Module = module(moduleDeclaration = declaration)

    val declaration: ModuleDeclaration = {
        single {
            // Both permissions are registered on the builder before Permissions is constructed
            // from it, so the shared instance includes Bluetooth and location.
            val builder = PermissionsBuilder()
            builder.registerBluetoothPermission()
            builder.registerLocationPermission()
            Permissions(builder)
        }

        single { LocationPermission() }
        single { LocationStateRepoBuilder() }
        single { BluetoothBuilder() }
        single { NetworkStateRepoBuilder() }

        single<ExternalAppHandler> { ExternalAppService() }
    }

    val platformDefinitions: PlatformDefinitions = object : PlatformDefinitions {

        // The Scope receiver is ignored, and every read returns Dispatchers.IO.
        override val Scope.firestoreCoroutineContext: CoroutineContext get() = Dispatchers.IO
    }
}
