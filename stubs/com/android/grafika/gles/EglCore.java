// Stand-in for Grafika's EglCore (Google sample code, not a published library): an EGL display
// with one GLES 2 context, only the members AndroidUtils.clearSurface calls.
package com.android.grafika.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;

public class EglCore {

    EGLDisplay _display;
    EGLConfig _config;
    EGLContext _context;

    /**
     * Only the no-argument form: Grafika also takes a shared context and flags (GLES 3,
     * recordable).
     */
    public EglCore() {
        _display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        if (_display == EGL14.EGL_NO_DISPLAY || !EGL14.eglInitialize(_display, version, 0, version, 1)) {
            throw new RuntimeException("Unable to initialize EGL14");
        }
        int[] attributes = { EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT, EGL14.EGL_NONE };
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        if (!EGL14.eglChooseConfig(_display, attributes, 0, configs, 0, 1, count, 0) || count[0] == 0) {
            throw new RuntimeException("No RGBA8888 / GLES2 EGL config");
        }
        _config = configs[0];
        int[] contextAttributes = { EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE };
        _context = EGL14.eglCreateContext(_display, _config, EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
        if (_context == null || _context == EGL14.EGL_NO_CONTEXT) {
            throw new RuntimeException("eglCreateContext failed: 0x" + Integer.toHexString(EGL14.eglGetError()));
        }
    }

    public void release() {
        if (_display != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(_display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(_display, _context);
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(_display);
        }
        // Grafika also sets its config to null here; this keeps _config.
        _display = EGL14.EGL_NO_DISPLAY;
        _context = EGL14.EGL_NO_CONTEXT;
    }
}
