/*
 * Starts the app: onCreate puts the Application into Kaluga's ApplicationHolder and then starts
 * Koin with the listed modules. The holder is set first because code Koin can run, such as
 * AndroidDependencyInjection.appDeclaration, reads the context from it.
 */
package bike.x

import android.app.Application
import bike.x.domain.di.AppModule
import bike.x.domain.di.ChatModule
import bike.x.domain.di.MonitorsModule
import bike.x.domain.di.NetworkingModule
import bike.x.domain.di.TargetColorsModule
import bike.x.domain.di.TargetStringsModule
import bike.x.domain.di.ViewModelModule
import bike.x.shared.di.initKoin
import com.splendo.kaluga.base.ApplicationHolder
import org.koin.core.context.stopKoin

class BikeXApplication : Application() {

    override fun onCreate() {
        super.onCreate()
        ApplicationHolder.application = this
        // A process (a test run) may create several Applications; each starts its own Koin.
        stopKoin()
        initKoin {
            // Only these modules are loaded, so a definition from a module left out here cannot be
            // resolved.
            modules(
                AppModule.module,
                ViewModelModule.module,
                NetworkingModule.module,
                MonitorsModule.module,
                TargetColorsModule.module,
                TargetStringsModule.module,
                ChatModule.module,
            )
        }
    }
}
