package scheduling

import android.content.Context

/** How uploads are scheduled. */
interface SchedulerConfig

/** Schedules uploads in [context] by [config]. */
class Scheduler(@JvmField val context: Context, @JvmField val config: SchedulerConfig)
