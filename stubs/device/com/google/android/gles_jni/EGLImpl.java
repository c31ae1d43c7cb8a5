package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * Device stand-in: the GPU's EGL, which Robolectric has none of. A test-only replacement for the android-all class of the same name, which is nothing but native
 * methods (its static initializer throws UnsatisfiedLinkError on the JVM).
 *
 * Why a same-named class and not a Robolectric shadow: javax.microedition.khronos.egl.EGLContext
 * (whose static initializer does "new com.google.android.gles_jni.EGLImpl()") is in a javax.
 * package, which Robolectric's sandbox never loads itself: it comes from the ordinary class path
 * (the provided android-all jar), uninstrumented, and so does the EGLImpl it names. Surefire puts
 * target/test-classes before the dependency jars, so this class wins.
 *
 * libGDX's AndroidGraphics.checkGL20() needs eglChooseConfig to report at least one config; the
 * rest answers "nothing there" (the GLSurfaceView's GL thread never gets a surface under
 * Robolectric, so it never creates a context or a window surface).
 */
public class EGLImpl implements EGL10 {
    private static final EGLDisplay DISPLAY = new EGLDisplay() {};
    private static final EGLConfig CONFIG = new EGLConfig() {};

    public EGLImpl() {}

    @Override public boolean eglChooseConfig(EGLDisplay display, int[] attribList, EGLConfig[] configs, int configSize, int[] numConfig) {
        int n = 0;
        if (configs != null && configSize > 0 && configs.length > 0) { configs[0] = CONFIG; n = 1; }
        else if (configs == null) n = 1;
        if (numConfig != null && numConfig.length > 0) numConfig[0] = n;
        return true;
    }
    @Override public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) {
        int v;
        switch (attribute) {
            case EGL_RED_SIZE: case EGL_GREEN_SIZE: case EGL_BLUE_SIZE: case EGL_ALPHA_SIZE: v = 8; break;
            case EGL_DEPTH_SIZE: v = 16; break;
            case EGL_RENDERABLE_TYPE: v = 4; break; // EGL_OPENGL_ES2_BIT
            default: v = 0;
        }
        if (value != null && value.length > 0) value[0] = v;
        return true;
    }
    @Override public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int configSize, int[] numConfig) {
        return eglChooseConfig(display, null, configs, configSize, numConfig);
    }
    @Override public EGLDisplay eglGetDisplay(Object nativeDisplay) { return DISPLAY; }
    @Override public boolean eglInitialize(EGLDisplay display, int[] majorMinor) {
        if (majorMinor != null && majorMinor.length >= 2) { majorMinor[0] = 1; majorMinor[1] = 4; }
        return true;
    }
    @Override public boolean eglTerminate(EGLDisplay display) { return true; }
    @Override public int eglGetError() { return EGL_SUCCESS; }
    @Override public EGLContext eglGetCurrentContext() { return EGL_NO_CONTEXT; }
    @Override public EGLDisplay eglGetCurrentDisplay() { return EGL_NO_DISPLAY; }
    @Override public EGLSurface eglGetCurrentSurface(int readdraw) { return EGL_NO_SURFACE; }
    @Override public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext shareContext, int[] attribList) { return EGL_NO_CONTEXT; }
    @Override public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attribList) { return EGL_NO_SURFACE; }
    @Override public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object nativePixmap, int[] attribList) { return EGL_NO_SURFACE; }
    @Override public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object nativeWindow, int[] attribList) { return EGL_NO_SURFACE; }
    @Override public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
    @Override public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
    @Override public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
    @Override public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return false; }
    @Override public String eglQueryString(EGLDisplay display, int name) { return ""; }
    @Override public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return false; }
    @Override public boolean eglReleaseThread() { return true; }
    @Override public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
    @Override public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object nativePixmap) { return false; }
    @Override public boolean eglWaitGL() { return true; }
    @Override public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
}
