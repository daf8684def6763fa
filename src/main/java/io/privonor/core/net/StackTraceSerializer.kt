/*
 * Captures a throwable's stack frames and exposes them as JSON under "frames". push prepends each
 * frame, so the throwable's outermost frame ends up first.
 */
package io.privonor.core.net

import java.util.ArrayDeque
import org.json.JSONObject

class StackTraceSerializer(throwable: Throwable): JsonSerializable {

    val frames = ArrayDeque<StackFrameInfo>()

    init {
        throwable.stackTrace.forEach {
            frames.push(StackFrameInfo(it))
        }
    }

    override fun toJson(): JSONObject {
        return JSONObject()
            .put("frames", frames.toJson())
    }
}
