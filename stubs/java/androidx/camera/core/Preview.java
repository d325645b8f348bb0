// Stand-in for CameraX (androidx.camera.core.Preview): keeps the surface provider it is given; no frames are ever produced.
package androidx.camera.core;

public final class Preview extends UseCase {

    /** Where the preview would draw; the stand-in never asks it for a surface. */
    public interface SurfaceProvider {
    }

    private SurfaceProvider surfaceProvider;

    private Preview() {}

    public void setSurfaceProvider(SurfaceProvider provider) {
        this.surfaceProvider = provider;
    }

    public static final class Builder {
        public Preview build() {
            return new Preview();
        }
    }
}
