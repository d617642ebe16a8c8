package e

/** Runs the encoder setup again for the handler's h0.G_2. */
class i_2(@JvmField val a: Any?, @JvmField val b: Int) : Runnable {
    override fun run() = ((a as app.internal.DispatchHandler).payload as h0.G_2).a()
}
