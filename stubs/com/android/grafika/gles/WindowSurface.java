// Stand-in for Grafika's WindowSurface (Google sample code, not a published library): an EGL
// window surface on an android.view.Surface, only the members AndroidUtils.clearSurface calls.
package com.android.grafika.gles;

import android.opengl.EGL14;
import android.opengl.EGLSurface;
import android.view.Surface;

public class WindowSurface {

    private EglCore _core;
    private Surface _surface;
    private boolean _releaseSurface;
    private EGLSurface _eglSurface;

    /**
     * Takes only a Surface; Grafika also builds one on a SurfaceTexture.
     */
    public WindowSurface(EglCore core, Surface surface, boolean releaseSurface) {
        _core = core;
        _surface = surface;
        _releaseSurface = releaseSurface;
        _eglSurface = EGL14.eglCreateWindowSurface(core._display, core._config, surface,
                new int[] { EGL14.EGL_NONE }, 0);
        if (_eglSurface == null || _eglSurface == EGL14.EGL_NO_SURFACE) {
            throw new RuntimeException("eglCreateWindowSurface failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    public void makeCurrent() {
        if (!EGL14.eglMakeCurrent(_core._display, _eglSurface, _eglSurface, _core._context)) {
            throw new RuntimeException("eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers() {
        return EGL14.eglSwapBuffers(_core._display, _eglSurface);
    }

    public void release() {
        EGL14.eglDestroySurface(_core._display, _eglSurface);
        _eglSurface = EGL14.EGL_NO_SURFACE;
        if (_releaseSurface) {
            // Grafika also drops its Surface reference after releasing; this keeps _surface.
            _surface.release();
        }
    }
}
