// Stand-in for Google datatransport's CCT backend factory (com.google.android.datatransport.cct),
// which is not served here. It is built by reflection from the backend registry.
package com.google.android.datatransport.cct

open class CctBackendFactory
