/*
 * Gives e6.g_2 a local name inside package a5.
 */
package a5

typealias i_2 = e6.g_2
