/*
 * Serializes tasks over a shared executor. execute queues each task and, when no drain is pending,
 * submits one drain that runs queued tasks in order until the queue is empty.
 */
package executors

import java.util.ArrayDeque
import java.util.concurrent.Executor
import java.util.concurrent.RejectedExecutionException

/** Runs its tasks one at a time, in order, on [delegate]. */
class SequentialExecutor(private val delegate: Executor) : Executor {
    private val queue = ArrayDeque<Runnable>()
    private var draining = false

    override fun execute(command: Runnable) {
        synchronized(queue) {
            queue.add(command)
            // A drain already submitted will pick this task up.
            if (draining) return
            draining = true
        }
        try {
            delegate.execute(::drain)
        } catch (e: RejectedExecutionException) {
            // On rejection the task is withdrawn and draining reset, so a later execute can submit
            // again.
            synchronized(queue) {
                queue.remove(command)
                draining = false
            }
            throw e
        }
    }

    private fun drain() {
        while (true) {
            val task = synchronized(queue) {
                // draining clears under the queue lock, so no task stays queued without a drain.
                queue.poll() ?: run { draining = false; return }
            }
            task.run()
        }
    }
}
