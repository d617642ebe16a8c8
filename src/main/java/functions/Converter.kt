/*
 * A single-method interface turning one nullable value into another.
 */
package functions

fun interface Converter {
    fun apply(value: Any?): Any?
}
