package platform

import channels.MethodCallHandler

/** The platform plugin's implementation; it answers the platform channel's calls. */
interface PlatformApi : MethodCallHandler
