/*
 * A mutable open flag; @Volatile makes writes visible across threads.
 */
package gating

class Gate(@Volatile var isOpen: Boolean)
