package bike.x.shared.di

import com.splendo.kaluga.base.ApplicationHolder
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.KoinAppDeclaration

/**
 * Hands the Application that ApplicationHolder holds to Koin.
 */
object AndroidDependencyInjection {
    val appDeclaration: KoinAppDeclaration = { androidContext(ApplicationHolder.applicationContext) }
}
