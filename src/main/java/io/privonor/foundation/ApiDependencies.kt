/*
 * Bundles the HTTP client and the monitoring metadata holder that API code needs.
 */
package io.privonor.foundation

import io.privonor.johttp.JoHttp

internal class ApiDependencies(
    val joHttp: JoHttp,
    val metadataHolder: MonitoringMetadataHolder,
)
