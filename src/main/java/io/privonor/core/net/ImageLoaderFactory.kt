/*
 * Creates a DefaultImageLoader on the shared executor scope each time it is invoked.
 */
package io.privonor.core.net

import io.privonor.internal.imageloader.DefaultImageLoader

class ImageLoaderFactory : () -> Any {
    
    override fun invoke(): Any {
        return DefaultImageLoader(ExecutorUtils.executorScope.value)
    }
}
