/*
 * Each invocation returns a new, independent EventSink.
 */
package io.privonor.core.net

/**
 * Internal factory object creating a new [EventSink].
 */
internal object EventSinkFactory : () -> EventSink {
    override fun invoke(): EventSink {
        return EventSink()
    }
}
