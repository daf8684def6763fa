/*
 * Describes HTTP GET, POST, PUT and DELETE requests as immutable values, each made by a mutable
 * builder that the companion factory functions create. A factory makes the builder with a Url,
 * runs the caller's configuration lambda on it, then calls build, which copies the header map with
 * toMap so later builder edits cannot reach the finished request. POST and PUT share WithBody and
 * take their Body from a BodyBuilder, where the last body setter called wins and Empty is used if
 * none is called. String addresses go through stringToUrl before any builder is created.
 */
package io.privonor.johttp

import io.privonor.utils.Time
import java.nio.charset.Charset

/**
 * Every request is one of the four subclasses declared here, so a `when` over Request can be
 * exhaustive without an else branch.
 */
sealed class Request {

    abstract val charset: Charset
    /**
     * Both timeouts are null unless the builder's property was assigned inside the configuration
     * block.
     */
    abstract val connectTimeout: Time?
    abstract val headers: Map<String, String>
    abstract val method: Method
    abstract val readTimeout: Time?
    abstract val url: Url

    /**
     * Each concrete subclass fixes its own constant, so the method always matches the subclass
     * type.
     */
    enum class Method {
        GET,
        POST,
        PUT,
        DELETE
    }

    data class Get internal constructor(
            override val url: Url,
            override val headers: Map<String, String>,
            override val connectTimeout: Time?,
            override val readTimeout: Time?,
            override val charset: Charset,
    ) : Request() {

        /**
         * Declared in the class body, not the constructor, so it is left out of the generated
         * equals, hashCode, toString and copy; requests compare by url, headers, timeouts and
         * charset.
         */
        override val method: Method = Method.GET
    }

    class GetBuilder internal constructor(
            private val url: Url
    ) {
        /**
         * Keys are exact strings, so "Accept" and "accept" are kept as two separate entries.
         */
        private val headers: MutableMap<String, String> = mutableMapOf()

        /**
         * Defaults are UTF-8 with no timeouts; callers change them as properties inside the
         * builder block.
         */
        var charset: Charset = Charsets.UTF_8
        var connectTimeout: Time? = null
        var readTimeout: Time? = null

        fun header(
                name: String,
                value: String
        ): GetBuilder = this.apply {
            // A repeated name overwrites the earlier value instead of adding a second header.
            headers[name] = value
        }

        fun headers(map: Map<String, String>): GetBuilder = this.apply {
            // Merges into the existing headers, e.g. header("A", "1") followed by
            // headers(mapOf("A" to "2")) leaves A=2.
            headers.putAll(map)
        }

        /**
         * headers.toMap() makes a new map, so the built request does not change if this builder is
         * reused.
         */
        fun build(): Get = Get(
                url,
                headers.toMap(),
                connectTimeout,
                readTimeout,
                charset
        )
    }

    sealed class WithBody : Request() {

        abstract val body: Body
    }

    sealed interface Body {
        /**
         * Not a data class, so two Bytes bodies, and the requests holding them, are equal only
         * when they are the same instance; the array is stored as passed, not copied here.
         */
        class Bytes(
                val bytes: ByteArray,
                val contentType: String? = null
        ) : Body

        /**
         * Used when no body setter is ever called, and by empty() to clear an earlier choice.
         */
        data object Empty : Body

        /**
         * Keeps the value unserialized with its Class token; a Class cannot hold generic
         * arguments, so List<String> is recorded as plain List.
         */
        data class Json<B: Any>(
                val value: B,
                val type: Class<B>
        ) : Body
    }

    data class Post internal constructor(
            override val url: Url,
            override val headers: Map<String, String>,
            override val connectTimeout: Time?,
            override val readTimeout: Time?,
            override val charset: Charset,
            override val body: Body,
    ) : WithBody() {

        override val method: Method = Method.POST
    }

    class PostBuilder internal constructor(
            private val url: Url
    ) {
        private val headers: MutableMap<String, String> = mutableMapOf()
        /**
         * One BodyBuilder lives as long as this PostBuilder, so several body blocks act on the
         * same state and the last setter wins.
         */
        private val bodyBuilder = BodyBuilder()

        var charset: Charset = Charsets.UTF_8
        var connectTimeout: Time? = null
        var readTimeout: Time? = null

        fun header(
                name: String,
                value: String
        ): PostBuilder = this.apply {
            headers[name] = value
        }

        fun headers(map: Map<String, String>): PostBuilder = this.apply {
            headers.putAll(map)
        }

        fun body(block: BodyBuilder.() -> Unit): PostBuilder = this.apply {
            // The block runs right away against the shared BodyBuilder; nothing is built until
            // build() is called.
            bodyBuilder.apply(block)
        }

        fun build(): Post = Post(
                url,
                headers.toMap(),
                connectTimeout,
                readTimeout,
                charset,
                bodyBuilder.build()
        )
    }

    data class Put internal constructor(
            override val url: Url,
            override val headers: Map<String, String>,
            override val connectTimeout: Time?,
            override val readTimeout: Time?,
            override val charset: Charset,
            override val body: Body,
    ) : WithBody() {

        override val method: Method = Method.PUT
    }

    class PutBuilder internal constructor(
            private val url: Url
    ) {
        private val headers: MutableMap<String, String> = mutableMapOf()
        /**
         * Same sharing as in PostBuilder: repeated body blocks overwrite one body.
         */
        private val bodyBuilder = BodyBuilder()

        var charset: Charset = Charsets.UTF_8
        var connectTimeout: Time? = null
        var readTimeout: Time? = null

        fun header(
                name: String,
                value: String
        ): PutBuilder = this.apply {
            headers[name] = value
        }

        fun headers(map: Map<String, String>): PutBuilder = this.apply {
            headers.putAll(map)
        }

        fun body(block: BodyBuilder.() -> Unit): PutBuilder = this.apply {
            bodyBuilder.apply(block)
        }

        fun build(): Put = Put(
                url,
                headers.toMap(),
                connectTimeout,
                readTimeout,
                charset,
                bodyBuilder.build()
        )
    }

    data class Delete internal constructor(
            override val url: Url,
            override val headers: Map<String, String>,
            override val connectTimeout: Time?,
            override val readTimeout: Time?,
            override val charset: Charset,
    ) : Request() {

        override val method: Method = Method.DELETE
    }

    class DeleteBuilder internal constructor(
            private val url: Url
    ) {
        private val headers: MutableMap<String, String> = mutableMapOf()

        var charset: Charset = Charsets.UTF_8
        var connectTimeout: Time? = null
        var readTimeout: Time? = null

        fun header(
                name: String,
                value: String
        ): DeleteBuilder = this.apply {
            headers[name] = value
        }

        fun headers(map: Map<String, String>): DeleteBuilder = this.apply {
            headers.putAll(map)
        }

        fun build(): Delete = Delete(
                url,
                headers.toMap(),
                connectTimeout,
                readTimeout,
                charset
        )
    }

    class BodyBuilder internal constructor() {
        private var body: Body = Body.Empty

        fun empty() = this.apply {
            body = Body.Empty
        }

        fun bytes(
                bytes: ByteArray,
                contentType: String? = null
        ): BodyBuilder = this.apply {
            body = Body.Bytes(bytes, contentType)
        }

        @Suppress("UNCHECKED_CAST")
        inline fun <reified B : Any> json(value: B) = json(value, B::class.java)

        fun <B : Any> json(
                value: B,
                type: Class<B>
        ): BodyBuilder = this.apply {
            body = Body.Json(value, type)
        }

        /**
         * Internal, so code outside the module can set a body but only the builders read it back.
         */
        internal fun build(): Body = body
    }

    companion object {
        /**
         * Each factory builds, configures and finishes in a single expression, so callers never
         * keep a builder between calls.
         */
        fun get(
                url: Url,
                block: GetBuilder.() -> Unit = {}
        ) = GetBuilder(url).apply(block).build()

        fun get(
                url: String,
                block: GetBuilder.() -> Unit = {}
        ) = get(stringToUrl(url), block)

        fun post(
                url: Url,
                block: PostBuilder.() -> Unit = {}
        ) = PostBuilder(url).apply(block).build()

        inline fun <reified B : Any> postJson(
                url: Url,
                body: B,
                noinline block: PostBuilder.() -> Unit = {}
        ) = post(url) {
            // The JSON body is set before the caller's block runs, so a body call inside that
            // block replaces it.
            body {
                json(body)
            }

            block()
        }

        fun post(
                url: String,
                block: PostBuilder.() -> Unit = {}
        ) = post(stringToUrl(url), block)

        /**
         * Turns the string into a Url and then goes through the Url overload, so the order of body
         * and block stays the same.
         */
        inline fun <reified B : Any> postJson(
                url: String,
                body: B,
                noinline block: PostBuilder.() -> Unit = {}
        ) = postJson(stringToUrl(url), body, block)

        fun put(
                url: Url,
                block: PutBuilder.() -> Unit = {}
        ) = PutBuilder(url).apply(block).build()

        inline fun <reified B : Any> putJson(
                url: Url,
                body: B,
                noinline block: PutBuilder.() -> Unit = {}
        ) = put(url) {
            // Same order as postJson: the caller's block can still replace this JSON body.
            body {
                json(body)
            }

            block()
        }

        fun put(
                url: String,
                block: PutBuilder.() -> Unit = {}
        ) = put(stringToUrl(url), block)

        inline fun <reified B : Any> putJson(
                url: String,
                body: B,
                noinline block: PutBuilder.() -> Unit = {}
        ) = putJson(stringToUrl(url), body, block)

        fun delete(
                url: Url,
                block: DeleteBuilder.() -> Unit = {},
        ) = DeleteBuilder(url).apply(block).build()

        fun delete(
                url: String,
                block: DeleteBuilder.() -> Unit = {},
        ) = delete(stringToUrl(url), block)

        // Absolute http(s) addresses become the base, anything else is treated as a path
        fun stringToUrl(s: String): Url = when {
            s.startsWith("http://") || s.startsWith("https://") -> {
                Url.builder()
                        .withBase(s)
                        .build()
            }
            else -> {
                Url.builder()
                        .withPath(s)
                        .build()
            }
        }
    }
}

/*
 * Extension helpers that return a changed copy of any Request variant and leave the receiver
 * untouched. Each when names all four subclasses and has no else branch. It calls that subclass's
 * own copy, because the base type offers no shared copy with these parameters.
 */

fun Request.withHeader(
  name: String,
  value: String
): Request = when (this) {
  is Request.Get -> copy(headers = headers + (name to value))
  is Request.Delete -> copy(headers = headers + (name to value))
  is Request.Post -> copy(headers = headers + (name to value))
  is Request.Put -> copy(headers = headers + (name to value))
}

fun Request.withHeaders(
  vararg headers: Pair<String, String>
): Request = when (this) {
  is Request.Get -> copy(headers = this.headers + headers)
  is Request.Delete -> copy(headers = this.headers + headers)
  is Request.Post -> copy(headers = this.headers + headers)
  is Request.Put -> copy(headers = this.headers + headers)
}

/**
 * Both parameters default to the current values. So withTimeouts(readTimeout = t) changes only the
 * read timeout, and passing null explicitly clears that timeout.
 */
fun Request.withTimeouts(
  connectTimeout: Time? = this.connectTimeout,
  readTimeout: Time? = this.readTimeout
): Request = when (this) {
  is Request.Get -> copy(connectTimeout = connectTimeout, readTimeout = readTimeout)
  is Request.Delete -> copy(connectTimeout = connectTimeout, readTimeout = readTimeout)
  is Request.Post -> copy(connectTimeout = connectTimeout, readTimeout = readTimeout)
  is Request.Put -> copy(connectTimeout = connectTimeout, readTimeout = readTimeout)
}

/**
 * Only the charset changes; the headers, timeouts and other fields carry over through copy.
 */
fun Request.withCharset(charset: Charset): Request = when (this) {
  is Request.Get -> copy(charset = charset)
  is Request.Delete -> copy(charset = charset)
  is Request.Post -> copy(charset = charset)
  is Request.Put -> copy(charset = charset)
}
