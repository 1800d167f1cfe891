// Stand-in for CameraX's Camera: the camera use cases were bound to.
package androidx.camera.core

/**
 * Offers no control or info, unlike CameraX's Camera interface.
 */
class Camera internal constructor()
