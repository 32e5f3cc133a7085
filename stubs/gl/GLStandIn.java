// Stand-in for the GL thread's GL10: there is no GL device here. Every call does nothing and
// answers zero, except glGenTextures, which hands out fresh texture ids. Tests hand it to the
// activity's own Renderer methods, as GLSurfaceView's thread does on a device.
package gl;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.opengles.GL10;

public class GLStandIn {
    public static GL10 create() {
        AtomicInteger lastId = new AtomicInteger();
        return (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glGenTextures")) {
                int[] ids = (int[]) args[1];
                for (int i = 0; i < (int) args[0]; i++) {
                    ids[(int) args[2] + i] = lastId.incrementAndGet();
                }
                return null;
            }
            // glGetString gives null here, unlike a device, which returns text.
            Class<?> type = method.getReturnType();
            // the zero of a primitive return type, else null
            return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
        });
    }
}
