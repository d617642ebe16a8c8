// Stands in for kotlin.jvm.internal.n_2, a mutable boolean box that stdlib 2.2.10 lacks.
package kotlin.jvm.internal

class n_2 {
    @JvmField
    var a = false
}
