/*
 * Finds the GPU renderer name and caches it for the process. renderer() uses double-checked
 * locking on a volatile field, so query() runs at most once even when several threads call it at
 * the same time. query() works through a chain of EGL steps: display, config, context, pbuffer
 * surface, make current, then read the renderer string. A failure at any step gives "unknown". The
 * finally block tears down whatever EGL objects were created.
 */
package com.telranix.ai.data;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

/**
 * Reads GL_RENDERER (e.g. "Adreno (TM) 740") from a 1x1 offscreen GLES2 context, once per
 * process. "unknown" when no context can be made.
 */
public final class GpuIdentifier {

    /**
     * Volatile so that a thread reading outside the lock sees a fully assigned string.
     */
    private static volatile String cached;

    private GpuIdentifier() {}

    public static String renderer() {
        String r = cached;
        if (r == null) {
            synchronized (GpuIdentifier.class) {
                // Checked again under the lock because another thread may have finished the query
                // while this one waited.
                r = cached;
                if (r == null) {
                    r = query();
                    cached = r;
                }
            }
        }
        return r;
    }

    private static String query() {
        EGLDisplay display = null;
        EGLContext context = null;
        EGLSurface surface = null;
        try {
            display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
            int[] version = new int[2];
            // The major version goes into version[0] and the minor into version[1].
            if (display == null || !EGL14.eglInitialize(display, version, 0, version, 1)) return "unknown";
            int[] attribs = {
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                    EGL14.EGL_NONE};
            EGLConfig[] configs = new EGLConfig[1];
            int[] count = new int[1];
            // At most one config that supports GLES2 rendering and pbuffer surfaces is requested.
            if (!EGL14.eglChooseConfig(display, attribs, 0, configs, 0, 1, count, 0) || count[0] == 0) {
                return "unknown";
            }
            context = EGL14.eglCreateContext(display, configs[0], EGL14.EGL_NO_CONTEXT,
                    new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
            surface = EGL14.eglCreatePbufferSurface(display, configs[0],
                    new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
            if (context == null || surface == null
                    || !EGL14.eglMakeCurrent(display, surface, surface, context)) {
                return "unknown";
            }
            // glGetString needs a current context, so it comes only after eglMakeCurrent has
            // succeeded.
            String renderer = GLES20.glGetString(GLES20.GL_RENDERER);
            return renderer != null && !renderer.trim().isEmpty() ? renderer.trim() : "unknown";
        } catch (Throwable t) {
            // "unknown" is cached like any other result, so a failed probe is not retried in this
            // process.
            return "unknown";
        } finally {
            try {
                if (display != null) {
                    // The context is released from this thread before the surface and context are
                    // destroyed; errors during cleanup are swallowed so they cannot replace the
                    // value already returned.
                    EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE,
                            EGL14.EGL_NO_CONTEXT);
                    if (surface != null) EGL14.eglDestroySurface(display, surface);
                    if (context != null) EGL14.eglDestroyContext(display, context);
                    EGL14.eglTerminate(display);
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
