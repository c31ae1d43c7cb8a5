/*
 * Both factories return proxies whose handler switches on the method name, so GL calls run without
 * native code. gl20 keeps one name counter for each object it returns.
 */
package gl;

import com.badlogic.gdx.graphics.GL20;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;
import javax.microedition.khronos.opengles.GL10;

/**
 * Device stand-in: the GPU, which Robolectric has none of. GL20 and GL10 built with
 * java.lang.reflect.Proxy: every method answers its type's zero value except the few that libGDX
 * checks (object names, compile/link status, framebuffer completeness, info logs, version strings).
 * Nothing is drawn.
 */
public final class FakeGL {
    private FakeGL() {}

    public static GL20 gl20() {
        final AtomicInteger names = new AtomicInteger(1);
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
            (proxy, method, args) -> {
                String name = method.getName();
                switch (name) {
                    case "glCreateShader":
                    case "glCreateProgram":
                    case "glGenTexture":
                    case "glGenBuffer":
                    case "glGenFramebuffer":
                    case "glGenRenderbuffer":
                        return names.getAndIncrement();
                    case "glGenTextures":
                    case "glGenBuffers":
                    case "glGenFramebuffers":
                    case "glGenRenderbuffers": {
                        // (int n, IntBuffer out)
                        IntBuffer out = (IntBuffer) args[1];
                        for (int i = 0; i < (Integer) args[0]; i++) out.put(out.position() + i, names.getAndIncrement());
                        return null;
                    }
                    // Every shader compiles and every program links and validates here whatever
                    // its source, whereas a real driver reports GL_FALSE for faulty source.
                    case "glGetShaderiv":
                    case "glGetProgramiv": {
                        int pname = (Integer) args[1];
                        IntBuffer out = (IntBuffer) args[2];
                        // GL_COMPILE_STATUS / GL_LINK_STATUS / GL_VALIDATE_STATUS -> GL_TRUE; counts of
                        // active attributes/uniforms -> 0 (otherwise glGetActive* names would be needed).
                        boolean status = pname == GL20.GL_COMPILE_STATUS || pname == GL20.GL_LINK_STATUS
                            || pname == GL20.GL_VALIDATE_STATUS;
                        out.put(out.position(), status ? 1 : 0);
                        return null;
                    }
                    case "glGetIntegerv": {
                        int pname = (Integer) args[0];
                        IntBuffer out = (IntBuffer) args[1];
                        int v = 0;
                        // These limits are fixed here: 4096 for texture size and 16 for units and
                        // vertex attributes. A real GL instead reports the limits of the device's
                        // GPU.
                        if (pname == GL20.GL_MAX_TEXTURE_SIZE) v = 4096;
                        else if (pname == GL20.GL_MAX_TEXTURE_IMAGE_UNITS || pname == GL20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS) v = 16;
                        else if (pname == GL20.GL_MAX_VERTEX_ATTRIBS) v = 16;
                        out.put(out.position(), v);
                        return null;
                    }
                    case "glCheckFramebufferStatus":
                        return GL20.GL_FRAMEBUFFER_COMPLETE;
                    case "glGetString":
                        return stringFor((Integer) args[0]);
                    case "glGetShaderInfoLog":
                    case "glGetProgramInfoLog":
                        return "";
                    default:
                        return zero(method);
                }
            });
    }

    public static GL10 gl10() {
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> {
                if (method.getName().equals("glGetString")) return stringFor((Integer) args[0]);
                return zero(method);
            });
    }

    private static String stringFor(int name) {
        switch (name) {
            case GL20.GL_VERSION: return "OpenGL ES 2.0 FakeGL";
            case GL20.GL_VENDOR: return "FakeGL";
            case GL20.GL_RENDERER: return "FakeGL";
            default: return "";
        }
    }

    private static Object zero(Method method) {
        Class<?> t = method.getReturnType();
        if (t == void.class) return null;
        if (t == boolean.class) return false;
        if (t == int.class) return 0;
        if (t == long.class) return 0L;
        if (t == float.class) return 0f;
        if (t == double.class) return 0d;
        if (t == short.class) return (short) 0;
        if (t == byte.class) return (byte) 0;
        if (t == char.class) return (char) 0;
        if (t == String.class) return "";
        return null;
    }
}
