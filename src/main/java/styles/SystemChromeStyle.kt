package styles

import flutter.bridge.Brightness

/** System bar colours and icon brightness; null leaves a value as it is. */
data class SystemChromeStyle(
    val statusBarColor: Int?,
    val statusBarIconBrightness: Brightness?,
    val systemStatusBarContrastEnforced: Boolean?,
    val systemNavigationBarColor: Int?,
    val systemNavigationBarIconBrightness: Brightness?,
    val systemNavigationBarDividerColor: Int?,
    val systemNavigationBarContrastEnforced: Boolean?,
    val kind: Int
)
