package concurrent

/** Upgrades stored data from one schema version to the next. */
interface Upgrader
