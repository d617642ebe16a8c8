/*
 * Declares an empty marker interface with no members.
 */
package state

interface Registry
