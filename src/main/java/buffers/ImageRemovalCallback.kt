package buffers

/** Given to a bounded image queue: when present, the images it evicts are closed. */
interface ImageRemovalCallback
