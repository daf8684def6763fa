/*
 * Runs JavaScript in a Quack context and sets values on its global object, turning script errors
 * into listener callbacks instead of thrown exceptions. Each evaluate call wraps the script in a
 * JavaScript try/catch that converts a thrown error into a string marked "HyprEvalError". The
 * Kotlin side then checks for that marker, logs the error and notifies every registered
 * EvalErrorListener. If the context could not be created, every call does nothing.
 */
package com.draratix.android.sdk.core.js

import com.draratix.android.sdk.core.JsBridge
import com.draratix.android.sdk.initialization.EvalErrorListener
import com.draratix.android.sdk.initialization.JsEvalError
import com.draratix.android.sdk.utility.DraraTixLog
import com.koushikdutta.quack.QuackContext

/**
 * Represents a JavaScript engine which evaluates JavaScript and sets variables in global
 * scopes.
 */
class QuackScriptEngine : JsEngine {
    // The JavaScript context, or null if it could not be created
    val context: QuackContext?

    val listeners = ArrayList<EvalErrorListener>()

    val bridge: JsBridge

    init {
        // Catches Error rather than Exception, so a failure to create the context leaves it null
        // instead of crashing construction.
        context = try {
            QuackContext.create()
        } catch (e: Error) {
            DraraTixLog.e("Error creating context: $e")
            null
        }
        bridge = JsBridge(this)
    }

    override fun setGlobal(name: String, obj: Any) {
        context?.globalObject?.set(name, obj)
    }

    override fun evaluateForResponse(script: String): Any? {
        var result: Any? = null

        try {
            // The script follows "response =", so it must be a single expression whose value
            // becomes the result.
            val script = """
          var response = undefined;
          try {
            response = $script
          } catch (error) {
            response = "HyprEvalError " + error;
          }
          response;
        """.trimIndent()

            val response = context?.evaluate(script)
            // Any result whose text contains the marker counts as a failure.
            if (response?.toString()?.contains("HyprEvalError") == true) {
                throw Exception("$response")
            }
            result = response
        } catch (e: Exception) {
            DraraTixLog.e("evaluateScriptForResponse $script failed with exception $e", e)
            // Uses the stack trace when the message is null; result stays null.
            listeners.forEach { it.onEvalError(JsEvalError(e.localizedMessage ?: e.stackTraceToString())) }
        }
        return result
    }

    override fun evaluate(script: String) {
        try {
            // The script runs as statements, so response stays undefined unless it throws.
            val script = """
          var response = undefined;
          try {
            $script
          } catch (error) {
            response = "HyprEvalError " + error;
          }
          response;
        """.trimIndent()
            val result = context?.evaluate(script)
            if (result?.toString()?.contains("HyprEvalError") == true) {
                throw Exception("$result")
            }
        } catch (e: Exception) {
            DraraTixLog.e("Evaluate $script failed with exception $e", e)
            listeners.forEach { it.onEvalError(JsEvalError(e.localizedMessage ?: e.stackTraceToString())) }
        }
    }

    /**
     * Closes the JavaScript context, if one was created.
     */
    override fun close() {
        context?.close()
    }
}
