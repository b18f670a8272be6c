/*
 * Supplies fixed ARGB colour ints for the Colors interface, the same in every instance.
 */
package bike.x.shared.mocks

import bike.x.shared.resources.Colors

/**
 * Fixed colours, the light theme of AppColors with a fixed primary.
 */
class MockColors : Colors {
    /**
     * Literals with alpha FF exceed Int.MAX_VALUE and are Long in Kotlin, so toInt() keeps the
     * same 32 bits as a negative Int: 0xFFEFF1F4 is 4293915124, stored as -1052172.
     */
    override val background: Int = 0xFFEFF1F4.toInt()
    override val error: Int = 0xFFCC0000.toInt()
    override val onBackground: Int = 0xFF323232.toInt()
    override val onBackground2: Int = 0xFF494949.toInt()
    override val onBackground3: Int = 0xFF7F7F7F.toInt()
    override val onBackground4: Int = 0xFFC2C2C2.toInt()
    override val onBackground5: Int = 0xFF3C3C43.toInt()
    override val onError: Int = 0xFFE1E3E6.toInt()
    override val onPause: Int = 0xFFE1E3E6.toInt()
    override val onPrimary: Int = 0xFFFFFFFF.toInt()
    override val onPrimary2: Int = 0xFFEFF1F4.toInt()
    override val onSecondary: Int = 0xFFEFF1F4.toInt()
    override val onSurface: Int = 0xFF323232.toInt()
    override val onUnlock: Int = 0xFFEFF1F4.toInt()
    override val overlay: Int = 0xB3323232.toInt()
    override val pause: Int = 0xFFEE9758.toInt()
    override val primary: Int = 0xFF3E8FB7.toInt()
    override val primaryVariant: Int = 0xFF366F8C.toInt()
    override val secondary: Int = 0xFF3E8FB7.toInt()
    override val secondaryVariant: Int = 0xFF366F8C.toInt()
    override val separator: Int = 0xFF979797.toInt()
    /**
     * These fit in Int because their alpha byte is below 0x80, so no toInt() is needed.
     */
    override val shadowDark: Int = 0x33000000
    override val shadowLight: Int = 0x26000000
    override val surface: Int = 0xFFFFFFFF.toInt()
    override val unlock: Int = 0xFF509653.toInt()
    override val transparent: Int = 0x00000000
}
