/*
 * Stand-in for the GPU under Robolectric: Rajawali asks EGL for the GLES version, and the host has
 * no native EGL. Answers OpenGL ES 2. Named in robolectric.properties' shadows.
 */
package standin;

import org.rajawali3d.util.Capabilities;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(Capabilities.class)
public class ShadowCapabilities {
    @Implementation
    protected static int getGLESMajorVersion() {
        return 2;
    }
}
