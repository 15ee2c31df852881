/*
 * Stand-in for the GPU, for tests and the start example only. Under Robolectric the GLES20 natives
 * answer 0 or null, and Rajawali then stops (its Capabilities read glGetString and glGetIntegerv).
 * This shadow extends Robolectric's own ShadowGLES20 (so its glGenTextures, glCreateShader and the
 * like stay) and answers those two queries with plausible values. Nothing is drawn.
 */
package gpu;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

@Implements(GLES20.class)
public class ShadowGpuGLES20 extends ShadowGLES20 {

    @Implementation
    protected static String glGetString(int name) {
        switch (name) {
            case GLES20.GL_EXTENSIONS:
                return "";
            case GLES20.GL_VERSION:
                return "OpenGL ES 2.0";
            default:
                return "stand-in";
        }
    }

    @Implementation
    protected static void glGetIntegerv(int name, int[] params, int offset) {
        params[offset] = name == GLES20.GL_MAX_TEXTURE_SIZE ? 4096 : 16;
    }
}
