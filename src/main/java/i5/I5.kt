/*
 * Gives e6.g_2 the alias u_2 within package i5.
 */
package i5

typealias u_2 = e6.g_2
