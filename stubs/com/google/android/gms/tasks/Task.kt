// Stands in for Play services Tasks: a result that completes once.
package com.google.android.gms.tasks

import java.util.concurrent.CompletableFuture

class Task<T> {
    @JvmField
    val future = CompletableFuture<T>()

    fun setResult(result: T) {
        future.complete(result)
    }

    fun setException(e: Exception) {
        future.completeExceptionally(e)
    }
}
