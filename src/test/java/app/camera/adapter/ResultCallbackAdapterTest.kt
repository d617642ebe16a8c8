/*
 * Robolectric tests of ResultCallbackAdapter, which wraps a target object and an integer kind and
 * exposes many callback methods. Each test builds targets, calls one callback for a kind and
 * checks what the target did. Most tests append to the shared log list and compare it whole at the
 * end, so the order of calls matters. Tasks are built already finished through done and failed.
 * The direct executor runs work on the calling thread.
 */
package app.camera.adapter

import android.content.*
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.*
import android.util.Size
import android.view.*
import android.view.inputmethod.InputContentInfo
import app.camera.graph.FetchOperation
import callbacks.SuccessHandler
import capture.CaptureStage
import channels.EventSink
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.microsoft.identity.common.internal.broker.InstallCertActivityLauncher
import com.microsoft.identity.common.internal.providers.oauth2.CameraPermissionRequestHandler
import com.microsoft.identity.common.java.net.HttpResponse
import com.microsoft.identity.common.java.providers.oauth2.OAuth2Strategy
import effects.*
import errors.UnhandledFormatError
import flash.ScreenFlashHolder
import futures.FutureCompleter
import imaging.*
import imeinput.ContentInfoHolder
import inputcontent.InputContentImpl
import io.flutter.view.TextureRegistry.SurfaceProducer
import java.io.IOException
import java.nio.ByteBuffer
import java.util.concurrent.*
import listenable.PendingFuture
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import pipeline.*
import plugin.*
import processing.*
import results.ActivityOutcome
import services.*
import streaming.*
import tasks.*
import viewcompat.*
import widget.EditorView

@RunWith(RobolectricTestRunner::class)
class ResultCallbackAdapterTest {
    private val app get() = RuntimeEnvironment.getApplication()
    private val direct = Executor { it.run() }
    private val log = ArrayList<Any?>()

    private fun rca(target: Any?, kind: Int = 0) = ResultCallbackAdapter(target, kind)

    /**
     * A 4x2 frame whose first plane holds bytes 0..7 and whose other two planes hold 10,11 and
     * 20,21; the nv21 assertion in frames depends on these values. Closing counts the latch down,
     * so tests can wait until the adapter releases the frame.
     */
    class Frame : AnalysisFrame {
        val closed = CountDownLatch(1)
        override val width = 4
        override val height = 2
        override val imageInfo = FrameInfo(90)
        override val planes = listOf(ByteArray(8) { it.toByte() }, byteArrayOf(10, 11), byteArrayOf(20, 21))
            .map { FramePlane(ByteBuffer.wrap(it), if (it.size == 8) 4 else 2, 1) }
        override val cropRect = Rect(0, 0, 4, 2)
        override fun close() = closed.countDown()
    }

    /**
     * reader(null) gives a reader with no image, and fail = true gives one whose acquire throws
     * IllegalStateException.
     */
    private fun reader(image: ImageFrame?, fail: Boolean = false) = ImageReaderSource { if (fail) throw IllegalStateException() else image }

    /**
     * Both helpers return tasks that are already complete, so onComplete and then see a final
     * state at once.
     */
    private fun done(result: Any?) = TaskCompletionSource().apply { setResult(result) }.task
    private fun failed(e: Exception) = TaskCompletionSource().apply { setException(e) }.task

    @Test
    fun previewSurface() {
        val surface = Surface(SurfaceTexture(0))
        val producer = object : SurfaceProducer {
            override fun setCallback(callback: SurfaceProducer.Callback) = run { log += callback }
            override fun setSize(width: Int, height: Int) = run { log += width * height }
            override val surface = surface
        }
        // The producer gets its callback registered first and is sized second, so log[0] is the
        // callback and log[1] is the area, 640 * 480 = 307200.
        ResultCallbackAdapter(CameraSession(null), producer).onSurfaceRequested(SurfaceRequestHandle(Size(640, 480)))
        assertEquals(640 * 480, log[1])
        (log[0] as SurfaceProducer.Callback).onSurfaceCleanup()
        // Release may finish off this thread, so validity is polled for up to about five seconds
        // before the assertion.
        for (i in 0..500) if (surface.isValid) Thread.sleep(10)
        assertFalse(surface.isValid)
    }

    @Test
    fun imageArrival() {
        val wrapper = ImageReaderWrapper { log += it }
        val image = Frame()
        // The same wrapper is reused: after a reader with no image its pending count reads 1, and
        // after a real frame it reads 0. Its callback also logs the frame, which is the first
        // entry in the expected log below.
        assertEquals(listOf(1, 0), listOf(null, image).map { rca(wrapper, 3).onImageAvailable(reader(it)); wrapper.pendingCount })
        val stage = object : CaptureStage {
            override var currentRequest: Any? = null
            override fun onImageAvailable(image: ImageFrame) = run { log += image }
            override fun sendCaptureError(error: CaptureError) = run { log += "${error.requestId} ${error.failure.code} ${error.failure.message}" }
        }
        // Each pass feeds a frame, an empty reader and a throwing reader. With no current request
        // only the frame reaches the stage; with request 7 the empty and throwing readers each
        // send a capture error with code 2.
        for (request in listOf(null, ProcessingRequest(7))) {
            stage.currentRequest = request
            for (r in listOf(reader(image), reader(null), reader(null, true))) rca(stage).onImageAvailable(r)
        }
        assertEquals(List(3) { image } + List(2) { "7 2 Failed to acquire latest image" }, log)
    }

    class Made { val made = true }
    class Failing { init { throw IOException("boom") } }

    @Test
    fun construction() {
        // Kind 24 builds an instance from a Constructor. An exception thrown in the constructor
        // comes back as a RuntimeException whose cause carries that exception's message.
        fun fail(c: Class<*>) = assertThrows(RuntimeException::class.java) { rca(c.getDeclaredConstructor(), 24).construct() }
        assertTrue((rca(Made::class.java.getDeclaredConstructor(), 24).construct() as Made).made)
        assertEquals("boom", fail(Failing::class.java).cause!!.message)
        // With a Class target and kind 0, construct yields a Made whose made reads false, so that
        // path does not run Made's initializer.
        assertFalse((rca(Made::class.java).construct() as Made).made)
        // Kind 5 create hands back the target itself, here the log list.
        assertSame(log, rca(log, 5).create(object : ComponentLookup {}))
    }

    @Test
    fun frames() {
        // Kind 2 passes the frame to the FrameAnalyzer, which logs the width 4.
        rca(FrameAnalyzer { log += it.width }, 2).analyze(Frame())
        val sink = object : EventSink {
            override fun success(event: Any?) = run { log += event }
            override fun error(code: String, message: String?, details: Any?) {}
            override fun endOfStream() {}
        }
        // Each call streams a fresh Frame through an ImageStreamHandler; lastFrameTime becomes
        // positive only when an event sink is attached.
        fun stream(format: StreamFormat, listening: Boolean = true) = Frame().also {
            val handler = ImageStreamHandler(format, direct)
            if (listening) handler.eventSink = sink
            rca(handler).analyze(it)
            assertEquals(listening, handler.lastFrameTime > 0)
        }
        // Without a sink nothing is sent, yet the frame is still closed at once.
        assertEquals(0L, stream(StreamFormat.JPEG, false).closed.count)
        StreamFormat.values().take(4).map { stream(it) }.forEach { assertTrue(it.closed.await(5, TimeUnit.SECONDS)) }
        // The width logged by the analyzer comes first and is dropped. The rest are the maps sent
        // for the first four formats, in StreamFormat order; the JPEG call without a sink added
        // none.
        val sent = log.drop(1).map { it as Map<*, *> }
        assertEquals(
            "[4, [jpegImage, cropRect], [planes, cropRect], [nv21Image, planes, cropRect], [planes]]",
            "${listOf(log[0]) + sent.map { it.keys - setOf("width", "height", "format", "rotationDegrees") }}",
        )
        // The third format's nv21Image is the 8 bytes of the first plane followed by the other two
        // planes interleaved, third plane's byte first: 20, 10, 21, 11.
        assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 20, 10, 21, 11]", (sent[2]["nv21Image"] as ByteArray).contentToString())
        // UNKNOWN has no conversion and throws UnhandledFormatError.
        assertThrows(UnhandledFormatError::class.java) { stream(StreamFormat.UNKNOWN) }
    }

    /**
     * Commits a test content URI with a link and extras k=v to an EditorView. Its receiver logs
     * each payload and returns it as unconsumed only when kept is true. denied makes
     * requestPermission throw SecurityException.
     */
    private fun commit(flags: Int, denied: Boolean = false, kept: Boolean = false): Boolean {
        val view = EditorView(app)
        view.contentReceiver = ContentReceiver { _, payload -> payload.also { log += it }.takeIf { kept } }
        val info = InputContentInfo(Uri.parse("content://a/1"), ClipDescription("", arrayOf()), Uri.parse("https://l"))
        val impl = object : InputContentImpl(info) {
            override fun requestPermission() = if (denied) throw SecurityException() else Unit
        }
        return rca(view).onCommitContent(ContentInfoHolder(impl), flags, Bundle().apply { putString("k", "v") })
    }

    @Test
    fun imeCommit() {
        // Flag 1 with permission granted and the payload consumed reports success.
        assertTrue(commit(1))
        // A payload returned as unconsumed makes the commit report false. A denied permission also
        // reports false, and it fails before the receiver is reached, so only two payloads end up
        // in the log.
        assertFalse(commit(0, kept = true) || commit(1, denied = true))
        // Every payload carries source 2, the item URI, the link and k=v. Only the flag 1 commit
        // also adds the INPUT_CONTENT_INFO key to the extras.
        assertEquals(
            listOf("2 content://a/1 https://l v true", "2 content://a/1 https://l v false"),
            log.map { (it as ContentPayload).run { "$source ${clip.getItemAt(0).uri} $linkUri ${extras!!["k"]} ${extras!!.containsKey("androidx.core.view.extra.INPUT_CONTENT_INFO")}" } },
        )
    }

    @Test
    fun runtimeShutdown() {
        val orientation = object : OrientationEventListener(app) {
            override fun onOrientationChanged(orientation: Int) {}
            override fun disable() = run { log += "disable" }
        }
        // The monitor starts with one listener and rotation 90, so the check below shows that
        // shutdown clears both.
        val monitor = RotationMonitor(orientation).apply { listeners[Any()] = direct; lastRotation = 90 }
        val repository = CameraRepository()
        val releases = List(2) { PendingFuture() }
        // Each camera's release returns its own pending future, so the shutdown completer can wait
        // on them.
        releases.forEachIndexed { i, f -> repository.cameras["$i"] = CameraInternalHandle { f } }
        fun shutdown(monitor: Lazy<RotationMonitor>) = FutureCompleter().also {
            // Kind 1 returns its tag string straight away and completes the given completer later.
            assertEquals("CameraX shutdownInternal", rca(CameraRuntime({ log += "shutdown" }, monitor, repository, direct), 1).launchCoroutine(it))
        }
        val completer = shutdown(lazyOf(monitor))
        // Before any camera release finishes, shutdown runs the runtime's shutdown action, then
        // disables the orientation listener. It also empties the listeners, resets the rotation to
        // -1 and empties the repository.
        assertEquals(listOf("shutdown", "disable", 0, -1, 0), log + monitor.listeners.size + monitor.lastRotation + repository.cameras.size)
        releases[0].complete(null)
        // The completer waits for every camera release; one of the two is not enough.
        assertFalse(completer.future.isDone)
        releases[1].complete(null)
        assertTrue(completer.future.isDone)
        val unused = lazy { monitor }
        // A lazy monitor that was never created stays uncreated. The repository is already empty,
        // so this completer is done at once.
        assertTrue(shutdown(unused).future.isDone && !unused.isInitialized())
    }

    @Test
    fun resolvers() {
        val c = FutureCompleter()
        val repository = CameraRepository()
        val settable = SettableResult()
        val output = SurfaceOutputHandle()
        // Kinds 6, 21 and 4 each return a tag string and store the completer on their target for
        // it to complete later.
        assertEquals(
            listOf("CameraRepository-deinit", "SettableFuture hashCode: ${settable.hashCode()}", "SurfaceOutputImpl close future complete", c, c, c),
            listOf(rca(repository, 6), rca(settable, 21), rca(output, 4)).map { it.launchCoroutine(c) } +
                listOf(repository.deinitCompleter, settable.completer, output.closeCompleter),
        )
        val operation = FetchOperation { "v" }
        // Kind 7 returns a tag starting with the operation, but completes only once the main
        // looper runs the fetch, with its value v.
        assertTrue((rca(operation, 7).launchCoroutine(c) as String).startsWith("$operation [fetch@"))
        assertFalse(c.future.isDone)
        Shadows.shadowOf(Looper.getMainLooper()).idle()
        assertEquals("v", c.future.getNow(null))
    }

    @Test
    fun taskCompletion() {
        val callback = LocationCallback { log += it }
        // The location callback receives the result on success and null on failure.
        rca(callback, 8).onComplete(done("here"))
        rca(callback, 8).onComplete(failed(Exception()))
        // A successful task closes the barcode scanner.
        rca(BarcodeScanner { log += "closed" }, 15).onComplete(done(null))
        assertEquals(listOf("here", null, "closed"), log)
        val lock = app.getSystemService(PowerManager::class.java)!!.newWakeLock(1, "t").apply { acquire() }
        WakefulIntents.activeLocks.put(5, lock)
        val work = PendingWork()
        val pool = ScheduledThreadPoolExecutor(1)
        val timeout = pool.schedule({}, 1, TimeUnit.HOURS)
        // Kind 18 releases the wake lock registered under the intent's id 5. Kind 19 completes the
        // pending work's own task, and kind 3 cancels the scheduled timeout.
        rca(Intent().putExtra(WakefulIntents.EXTRA_ID, 5), 18).onComplete(done(null))
        rca(work, 19).onComplete(done(null))
        rca(timeout, 3).onComplete(done(null))
        assertTrue(!lock.isHeld && work.completion.task.isSuccessful() && timeout.isCancelled)
        // The pool is shut down so its thread does not outlive the test.
        pool.shutdown()
    }

    @Test
    fun routing() {
        val launcher = InstallCertActivityLauncher()
        val handler = CameraPermissionRequestHandler()
        val outcome = ActivityOutcome(-1, null)
        rca(launcher, 26).onActivityResult(outcome)
        rca(handler).onActivityResult(true)
        // The error callback logs the message, or the class name when the exception has none.
        val errors = rca(ErrorCallback { log += it })
        errors.onFailure(Exception("boom"))
        errors.onFailure(IllegalStateException())
        rca(BarcodeResultCallback { log += "barcode $it" }, 12).onSuccess(1)
        rca(SuccessHandler { log += "handler $it" }).onSuccess(2)
        val holder = ScreenFlashHolder()
        holder.pendingListener = FlashCompletionListener { log += "flash" }
        // Two completions log flash only once, because the first call uses up the pending
        // listener.
        repeat(2) { rca(holder).onCompleted() }
        val strategy = object : OAuth2Strategy<Any, Any, Any, Any, Any, Any, Any, Any, Any, Any, Any, Any, Any>() {}
        // The 200 response body is parsed as JSON, so key a yields t.
        log += rca(strategy).handleTokenResponse(HttpResponse(200, """{"a":"t"}""")).body["a"]
        // The launcher's outcome future receives the ActivityOutcome, and the handler's granted
        // future receives true.
        assertEquals(
            listOf("boom", "java.lang.IllegalStateException", "barcode 1", "handler 2", "flash", "t", outcome, true),
            log + launcher.outcome.getNow(null) + handler.granted.getNow(null),
        )
    }

    @Test
    fun zoom() {
        fun zoom(session: CameraSession?) = rca(ScannerPlugin().apply { this.session = session }).setZoom(2.5f)
        // setZoom passes 2.5 to the camera's zoom control and returns true. A session without a
        // camera, or no session at all, returns false.
        assertTrue(zoom(CameraSession(SessionCamera { ZoomableControl { log += it } })))
        assertEquals(listOf(2.5f), log)
        assertFalse(zoom(CameraSession(null)) || zoom(null))
    }

    /**
     * Gives then's value, or whatever it threw, so one list can compare both.
     */
    private fun then(task: BasicTask): Any? = runCatching { rca(null).then(task) }.getOrElse { it }

    /**
     * A finished task whose result is a Bundle built from the given key/value pairs, taken in
     * order.
     */
    private fun response(vararg pairs: String) = done(Bundle().apply { pairs.toList().chunked(2).forEach { putString(it[0], it[1]) } })

    @Test
    fun registration() {
        // registration_id wins over unregistered when both are present.
        assertEquals(listOf("id", "u"), listOf(response("registration_id", "id", "unregistered", "u"), response("unregistered", "u")).map(::then))
        // An error value becomes an IOException message: RST maps to INSTANCE_ID_RESET and TIMEOUT
        // stays as is. An empty bundle or a null result gives SERVICE_NOT_AVAILABLE.
        assertEquals(
            listOf("INSTANCE_ID_RESET", "TIMEOUT", "SERVICE_NOT_AVAILABLE", "SERVICE_NOT_AVAILABLE"),
            listOf(response("error", "RST"), response("error", "TIMEOUT"), response(), done(null)).map { (then(it) as IOException).message },
        )
        val io = IOException()
        val other = Exception()
        // Plain tasks follow getResult's order: an incomplete task throws IllegalStateException,
        // and canceled wins over a stored exception. A failed task's IOException is rethrown as
        // itself, while any other exception arrives inside ExecutionFailure.
        val results = listOf(BasicTask(), failed(io).apply { canceled = true }, failed(io), failed(other)).map(::then)
        assertTrue(results[0] is IllegalStateException && results[1] is CancellationException && results[2] === io)
        assertSame(other, (results[3] as ExecutionFailure).cause)
    }
}
