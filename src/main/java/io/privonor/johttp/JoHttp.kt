/*
 * Holds an immutable HTTP client setup: an executor scope, a Joshi instance, ordered request and
 * response step lists, two timeouts, a curl logging flag and an optional base URL. Builder gathers
 * these in mutable fields, and build freezes the step lists into copies. After that, every with-
 * or enhance- method returns a new JoHttp through the private copy and leaves the receiver
 * unchanged. request binds a Request and the reified target class into a Call tied to this client.
 */
package io.privonor.johttp

import io.privonor.executor.JoExecutorScope
import io.privonor.joshi.Joshi
import io.privonor.utils.Time
import io.privonor.utils.debug
import io.privonor.utils.seconds

class JoHttp private constructor(
  internal val executor: JoExecutorScope,
  internal val joshi: Joshi,
  internal val requestSteps: List<RequestStep>,
  internal val responseSteps: List<ResponseStep>,
  internal val asyncInterceptorDefaultTimeout: Time,
  internal val defaultTimeout: Time,
  internal val curlLoggingEnabled: Boolean,
  val baseUrl: BaseUrl?,
) {

  /**
   * Starts a builder from the current Joshi, so whatever configure adds extends the existing setup
   * rather than replacing it. This instance keeps its old Joshi.
   */
  fun enhanceJoshi(configure: Joshi.Builder.() -> Unit): JoHttp {
    val joshi = joshi.newBuilder().apply(configure).build()
    return copy(joshi = joshi)
  }

  /**
   * Every parameter defaults to this instance's value, so a caller names only the fields it
   * changes.
   */
  private fun copy(
    scope: JoExecutorScope = executor,
    joshi: Joshi = this.joshi,
    requestSteps: List<RequestStep> = this.requestSteps,
    responseSteps: List<ResponseStep> = this.responseSteps,
    defaultTimeout: Time = this.defaultTimeout,
    asyncInterceptorDefaultTimeout: Time = this.asyncInterceptorDefaultTimeout,
    curlLoggingEnabled: Boolean = this.curlLoggingEnabled,
    baseUrl: BaseUrl? = this.baseUrl,
  ) = JoHttp(
    executor = scope,
    joshi = joshi,
    requestSteps = requestSteps,
    responseSteps = responseSteps,
    asyncInterceptorDefaultTimeout = asyncInterceptorDefaultTimeout,
    defaultTimeout = defaultTimeout,
    baseUrl = baseUrl,
    curlLoggingEnabled = curlLoggingEnabled,
  )

  /**
   * Reified T lets callers write request<Foo>(req). T::class.java is passed to Call, so T must be
   * a non-null class type.
   */
  inline fun <reified T : Any> request(request: Request): Call<T> {
    return Call(this, request, T::class.java)
  }

  fun withAsyncRequestInterceptor(
    timeout: Time = asyncInterceptorDefaultTimeout,
    interceptor: AsyncRequestInterceptor
  ): JoHttp {
    return copy(requestSteps = requestSteps + AsyncRequestStep(timeout, interceptor))
  }

  fun withAsyncResponseInterceptor(
    timeout: Time = asyncInterceptorDefaultTimeout,
    interceptor: AsyncResponseInterceptor
  ): JoHttp {
    return copy(responseSteps = responseSteps + AsyncResponseStep(timeout, interceptor))
  }

  /**
   * The + builds a new list with the step added last, so the original client's request steps stay
   * as they were.
   */
  fun withRequestInterceptor(
    interceptor: RequestInterceptor
  ): JoHttp {
    return copy(requestSteps = requestSteps + RequestInterceptorStep(interceptor))
  }

  fun withResponseInterceptor(
    interceptor: ResponseInterceptor
  ): JoHttp {
    return copy(responseSteps = responseSteps + ResponseInterceptorStep(interceptor))
  }

  /**
   * Collects the setup mutably. Each setter returns the builder through apply, so calls can be
   * chained. Defaults are 5 seconds for async interceptors and 30 seconds for the default timeout,
   * and curl logging follows debug.
   */
  class Builder(
    private val executor: JoExecutorScope,
    private val joshi: Joshi,
  ) {

    private var baseUrl: BaseUrl? = null
    private val requestSteps = mutableListOf<RequestStep>()
    private val responseSteps = mutableListOf<ResponseStep>()
    private var asyncInterceptorsDefaultTimeout = seconds(5)
    private var defaultTimeout = seconds(30)
    private var curlLoggingEnabled = debug

    /**
     * The timeout default is read when this is called. A later call to
     * asyncInterceptorDefaultTimeout does not change a step that has already been added.
     */
    fun addAsyncRequestInterceptor(
      timeout: Time = asyncInterceptorsDefaultTimeout,
      interceptor: AsyncRequestInterceptor
    ) = apply {
      requestSteps.add(AsyncRequestStep(timeout, interceptor))
    }

    fun addAsyncResponseInterceptor(
      timeout: Time = asyncInterceptorsDefaultTimeout,
      interceptor: AsyncResponseInterceptor
    ) = apply {
      responseSteps.add(AsyncResponseStep(timeout, interceptor))
    }


    fun addRequestInterceptor(
      interceptor: RequestInterceptor
    ) = apply {
      requestSteps.add(RequestInterceptorStep(interceptor = interceptor))
    }

    fun addResponseInterceptor(
      interceptor: ResponseInterceptor
    ) = apply {
      responseSteps.add(ResponseInterceptorStep(interceptor))
    }

    fun asyncInterceptorDefaultTimeout(time: Time) = apply {
      asyncInterceptorsDefaultTimeout = time
    }

    fun baseUrl(
      base: BaseUrl
    ) = apply {
      this.baseUrl = base
    }

    /**
     * Wraps the string in a BaseUrl. Whichever baseUrl overload is called last wins.
     */
    fun baseUrl(
      url: String
    ) = apply {
      this.baseUrl = BaseUrl(url)
    }

    fun curlLoggingEnabled(
      curlLoggingEnabled: Boolean
    ) = apply {
      this.curlLoggingEnabled = curlLoggingEnabled
    }

    fun defaultTimeout(
      time: Time
    ) = apply {
      this.defaultTimeout = time
    }

    /**
     * toList copies the step lists, so adding interceptors to this builder after build does not
     * change the client already built.
     */
    fun build() = JoHttp(
      executor = executor,
      joshi = joshi,
      requestSteps = requestSteps.toList(),
      responseSteps = responseSteps.toList(),
      asyncInterceptorDefaultTimeout = asyncInterceptorsDefaultTimeout,
      defaultTimeout = defaultTimeout,
      curlLoggingEnabled = curlLoggingEnabled,
      baseUrl = baseUrl,
    )

  }
}
