package builders

import android.content.ClipData
import android.net.Uri
import android.os.Bundle
import futures.FutureCompleter
import imaging.CameraRuntime
import imaging.SurfaceRequestHandle
import io.flutter.view.TextureRegistry
import pipeline.CameraInternalHandle
import pipeline.CameraRepository
import viewcompat.ContentBuilder
import viewcompat.ContentPayload

/**
 * Kind 15: surface-producer callback of a [SurfaceRequestHandle] target.
 * Kind 2: builds IME content (source 2, input method) over a [ClipData] target.
 */
class SharedCallback(private val target: Any?, kind: Int) : TextureRegistry.SurfaceProducer.Callback, ContentBuilder {
    private var linkUri: Uri? = null
    private var extras: Bundle? = null

    /** The producer dropped its surface: the request gives the surface back. */
    override fun onSurfaceCleanup() = (target as SurfaceRequestHandle).invalidate()

    override fun setLinkUri(uri: Uri?) {
        linkUri = uri
    }

    override fun setExtras(extras: Bundle?) {
        this.extras = extras
    }

    override fun build() = ContentPayload(target as ClipData, 2, linkUri, extras)
}

/**
 * Kind 28: camera [b] of repository [a] is released; the repository's deinit completes with the last one.
 * Kind 13: the deinit of runtime [a] is done; completes the shutdown completer [b].
 */
class SharedRunnable(private val kind: Int, private val a: Any?, private val b: Any?) : Runnable {
    override fun run() {
        when (kind) {
            28 -> {
                val repository = a as CameraRepository
                synchronized(repository.lock) {
                    repository.releasingCameras.remove(b as CameraInternalHandle)
                    if (repository.releasingCameras.isEmpty()) {
                        repository.deinitCompleter!!.set(null)
                        repository.deinitCompleter = null
                        repository.deinitFuture = null
                    }
                }
            }
            else -> (b as FutureCompleter).set(null)
        }
    }
}
