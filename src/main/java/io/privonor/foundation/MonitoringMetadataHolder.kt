/*
 * Wraps a single SDKMonitoringMetadataProvider, exposed read-only, and adds no other behaviour.
 */
package io.privonor.foundation

import io.privonor.monitoring.SDKMonitoringMetadataProvider

internal class MonitoringMetadataHolder(val metadataProvider: SDKMonitoringMetadataProvider)
