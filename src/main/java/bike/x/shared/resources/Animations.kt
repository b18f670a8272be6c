package bike.x.shared.resources

import com.splendo.kaluga.base.ApplicationHolder

/**
 * Resource ids of the lock-instruction animations (drawables), looked up by name.
 */
object Animations {
    val closeChainLockAnimation: Int get() = load("close_chain_lock_animation")
    val closeLockAnimation: Int get() = load("close_lock_animation")

    private fun load(name: String): Int = ApplicationHolder.applicationContext.let {
        it.resources.getIdentifier(name, "drawable", it.packageName)
    }
}
