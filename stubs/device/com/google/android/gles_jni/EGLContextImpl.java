package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

/**
 * Device stand-in: the GPU's EGL, which Robolectric has none of. A test-only replacement for the android-all class of the same name (see EGLImpl here for why):
 * EGL10's static initializer builds EGL_NO_CONTEXT as "new EGLContextImpl(0)", and the original
 * constructor creates a GLImpl, whose static initializer is native and throws on the JVM.
 */
public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long ctx) { mEGLContext = ctx; }

    @Override public GL getGL() { return null; }

    @Override public boolean equals(Object o) {
        return o instanceof EGLContextImpl && ((EGLContextImpl) o).mEGLContext == mEGLContext;
    }

    @Override public int hashCode() { return Long.hashCode(mEGLContext); }
}
