/*
 * Gives listenable.PendingFuture a short name inside package A3.
 */
package A3

typealias a_2 = listenable.PendingFuture
