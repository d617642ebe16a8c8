/*
 * Re-exports futureutil.FutureAdapter under the adapters package.
 */
package adapters

typealias FutureAdapter = futureutil.FutureAdapter
