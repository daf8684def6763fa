/*
 * Copies the fields of one StackTraceElement at construction and turns them into a JSON object for
 * error reports.
 */
package io.privonor.core.net

import org.json.JSONException
import org.json.JSONObject

/**
 * A wrapper around {@link StackTraceElement} with additional info.
 * This object can be nested in other datas of reported objects.
 */
internal class StackFrameInfo(stackTraceElement: StackTraceElement) : JsonSerializable {
    val methodName = stackTraceElement.methodName
    val moduleName = stackTraceElement.className
    val fileName = stackTraceElement.fileName
    val absolutePath = stackTraceElement.fileName
    val lineNumber = stackTraceElement.lineNumber
    /**
     * The negation of InAppChecker.isLibraryClass for the class name, computed once here.
     */
    val inApp = !InAppChecker.isLibraryClass(moduleName)

    @Throws(JSONException::class)
    override fun toJson(): JSONObject {
        // JSONObject.put with a null value removes the key, so a frame without a file name has no
        // filename or abs_path entry.
        return JSONObject()
            .put("function", methodName)
            .put("module", moduleName)
            .put("filename", fileName)
            .put("abs_path", absolutePath)
            .put("lineno", lineNumber)
            .put("in_app", inApp)
    }
}
