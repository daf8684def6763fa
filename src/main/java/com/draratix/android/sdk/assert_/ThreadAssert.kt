package com.draratix.android.sdk.assert_

import androidx.annotation.Keep

import com.draratix.android.sdk.analytics.ClientErrorController

@Keep
internal interface ThreadAssert {
    var clientErrorController: ClientErrorController?

    fun runningOnMainThread()
    fun runningOnBackgroundThread()
    fun shouldNeverBeCalled(errorMessage: String?)

    class ThreadMessageFormatter {

        companion object {
            @JvmStatic
            fun formatWrongThreadMessage(expectedThread: String): String {
                var methodName: String? = null
                var className: String? = null
                // With four or fewer stack frames these defaults remain, so the message reads
                // "null" for method and class and -1 for line.
                var lineNumber = -1
                val elements = Thread.currentThread().stackTrace
                // Frame 4 is the code that called the thread-checked method
                if (elements.size > 4) {
                    methodName = elements[4].methodName
                    // This holds the fully qualified class name, which fills the "Class:" field.
                    className = elements[4].className
                    lineNumber = elements[4].lineNumber
                }

                // Formats with the default locale, so the %d line number follows device digit
                // conventions.
                return String.format(
                    "Method %s must called on the %s Thread. But was calling on the %s thread. Class: %s, line: %d",
                    methodName,
                    expectedThread,
                    Thread.currentThread().name,
                    className,
                    lineNumber
                )
            }
        }

    }
}
