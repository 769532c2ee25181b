/*
 * Stand-in for the GPU under Robolectric: no GL context ever exists on the host, so Rajawali's
 * check answers false without touching native EGL. Named in robolectric.properties' shadows.
 */
package standin;

import org.rajawali3d.renderer.RajawaliRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(RajawaliRenderer.class)
public class ShadowRajawaliRenderer {
    @Implementation
    protected static boolean hasGLContext() {
        return false;
    }
}
