package core

/** The camera system a surface session manager works in. */
interface CameraContext
