package lazy

/** A value computed on first use; handed over unevaluated. */
interface LazyValue
