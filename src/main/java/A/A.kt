package A

/** Location-updates registration for a caller's listener holder. */
class d_2(@JvmField var a: H2.m_2) : d3.i_2 {
    override fun zza() = a

    /** Registration removed: the holder stops delivering. */
    override fun zzc() {
        a.b = null
    }

    override fun c(m_: H2.m_2) {
        a = m_
    }
}
