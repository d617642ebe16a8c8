/*
 * Gives PendingFuture a second name; both name one type.
 */
package concurrent

typealias PendingResult = listenable.PendingFuture
