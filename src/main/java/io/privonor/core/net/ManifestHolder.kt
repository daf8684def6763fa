package io.privonor.core.net

/**
 * Holds the [AppMetaData] manifest parser.
 */
internal class ManifestHolder(val manifestParser: AppMetaData)
