// Stands in for an obfuscated androidx.fragment fragment class that DispatchHandler's kind 6 receives.
package androidx.fragment.app

open class b0_2
