package buffers

import imaging.ImageFrame

/** Given to a bounded image queue: told of each image it evicts, which by default is closed. */
interface ImageRemovalCallback {
    fun onRemoved(item: Any?) = (item as ImageFrame).close()
}
