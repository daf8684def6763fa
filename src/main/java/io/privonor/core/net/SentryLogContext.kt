/*
 * Holds a single SentryContextHolder, exposed as a read-only property.
 */
package io.privonor.core.net

class SentryLogContext(val sentryLogContextHolder: SentryContextHolder)
