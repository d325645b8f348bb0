// Stand-in for CameraX (androidx.camera.core.UseCase), which Maven Central does not serve: the base of what a camera binds.
package androidx.camera.core;

public abstract class UseCase {
}
