/*
 * Produces a new HTTP client on every invocation, on the shared executor scope and JSON engine,
 * with a fixed base URL and the shared headers interceptor applied to each request.
 */
package io.privonor.core.net

import io.privonor.johttp.JoHttp

/**
 * Builds the HTTP client used for requests against the privonor backend.
 */
internal val HttpClientFactory: FunctionHolder.NoArgAction = FunctionHolder.NoArgAction {
    JoHttp.Builder(
        ExecutorUtils.executorScope.value,
        PrivonorSdkBootstrap.joshi.value
    )
        .baseUrl("https://prod.privonor.zone/")
        .addRequestInterceptor(PrivonorSdkBootstrap.headersInterceptor.value)
        .build()
}
