/*
 * A single-assignment task model: TaskCompletionSource fills in a BasicTask once, and listeners
 * read the outcome through TaskHandle. Every read and the one write hold the task's lock, so a
 * reader sees either an incomplete task or one whose fields are all set.
 */
package tasks

/** A task's outcome, read by completion listeners. */
interface TaskHandle {
    fun isSuccessful(): Boolean

    fun getResult(): Any?

    fun getException(): Exception?
}

/** A task whose state [TaskCompletionSource] sets once. */
class BasicTask : TaskHandle {
    @JvmField
    val lock = Any()

    @JvmField
    var complete = false

    @JvmField
    var canceled = false

    @JvmField
    var exception: Exception? = null

    @JvmField
    var result: Any? = null

    override fun isSuccessful() = synchronized(lock) { complete && !canceled && exception == null }

    override fun getResult(): Any? = synchronized(lock) {
        // Checks run in a fixed order: an incomplete task throws IllegalStateException, then
        // cancellation wins, then a stored exception is thrown wrapped in ExecutionFailure; only
        // after all three is the result, possibly null, returned.
        check(complete) { "Task is not yet complete" }
        if (canceled) throw java.util.concurrent.CancellationException("Task is already canceled.")
        exception?.let { throw ExecutionFailure(it) }
        result
    }

    override fun getException() = synchronized(lock) { exception }
}

/** Completes its [task] once, with a result or an exception. */
class TaskCompletionSource {
    @JvmField
    val task = BasicTask()

    fun setResult(value: Any?) = finish { task.result = value }

    fun setException(e: Exception) = finish { task.exception = e }

    private fun finish(store: () -> Unit) = synchronized(task.lock) {
        // A second setResult or setException throws here and leaves the first outcome untouched.
        check(!task.complete) { "Task is already complete" }
        store()
        task.complete = true
    }
}

class ExecutionFailure(cause: Exception) : RuntimeException(cause)

interface CompleteListener {
    fun onComplete(task: TaskHandle)
}

interface FailureListener {
    fun onFailure(e: Exception)
}

interface SuccessListener {
    fun onSuccess(result: Any?)
}

interface TaskContinuation {
    fun then(task: TaskHandle): Any?
}
