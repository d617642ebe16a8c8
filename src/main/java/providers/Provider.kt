/*
 * Declares one method that returns a value of any type, possibly null.
 */
package providers

interface Provider {
    fun get(): Any?
}
