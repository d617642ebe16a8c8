package clocks

/** A clock chosen by kind: 4 the wall clock, 3 the monotonic clock. */
class Clock(@JvmField val kind: Int)
