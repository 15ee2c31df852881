// Stand-in for RajawaliVR's VRRenderer (RajawaliVR is not served to this build): glue between
// Rajawali's Renderer and the Cardboard view. It passes the surface calls on to Renderer, keeps the
// head view of each frame in mHeadViewMatrix, draws each eye with the camera turned by the eye view,
// and answers whether the gaze points at an object.
package org.rajawali3d.vr.renderer;

import android.content.Context;
import android.opengl.Matrix;

import com.google.vrtoolkit.cardboard.CardboardView;
import com.google.vrtoolkit.cardboard.Eye;
import com.google.vrtoolkit.cardboard.HeadTransform;
import com.google.vrtoolkit.cardboard.Viewport;

import javax.microedition.khronos.egl.EGLConfig;

import org.rajawali3d.Object3D;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.Quaternion;
import org.rajawali3d.math.vector.Vector3;
import org.rajawali3d.renderer.Renderer;

public abstract class VRRenderer extends Renderer implements CardboardView.StereoRenderer {
    private static final float DEFAULT_MAX_ANGLE = 10f;

    /** Head view of the current frame, 4x4 column-major; identity looks along -Z. */
    protected float[] mHeadViewMatrix = new float[16];

    public VRRenderer(Context context) {
        super(context);
        Matrix.setIdentityM(mHeadViewMatrix, 0);
    }

    @Override
    public void onSurfaceCreated(EGLConfig config) {
        onRenderSurfaceCreated(config, null, -1, -1);
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        onRenderSurfaceSizeChanged(null, width, height);
    }

    @Override
    public void onNewFrame(HeadTransform headTransform) {
        headTransform.getHeadView(mHeadViewMatrix, 0);
    }

    /**
     * The camera keeps its position and takes the rotation of the eye view: a Rajawali camera whose
     * orientation is q has the view rotation of q's inverse.
     */
    @Override
    public void onDrawEye(Eye eye) {
        getCurrentCamera().setOrientation(new Quaternion().fromMatrix(new Matrix4(eye.getEyeView())).inverse());
        onRenderFrame(null);
    }

    @Override
    public void onFinishFrame(Viewport viewport) {
    }

    /**
     * Stops Rajawali's frame timer only. Renderer.onRenderSurfaceDestroyed would also reset the
     * texture and material managers, which asks EGL for the current context: Robolectric has no
     * EGL natives, so that throws UnsatisfiedLinkError.
     */
    @Override
    public void onRendererShutdown() {
        stopRendering();
    }

    public boolean isLookingAtObject(Object3D target) {
        return isLookingAtObject(target, DEFAULT_MAX_ANGLE);
    }

    /**
     * True when the angle between the gaze and the direction to the target is below maxAngle
     * degrees. The gaze starts from the scene's origin, not from the camera: the tiles stand on an
     * arc around the origin (HomeMenu.calItemCoordTable), the buttons and mode planes about 8 units
     * ahead of it, and the gaze cursor is placed 6 units from it (centerObject). From the origin a
     * 3-degree cone covers about 0.4 units there, less than the half-spacing of the buttons (0.5),
     * so looking at one does not also hit its neighbour; from the camera (z = 8) the cone would be
     * twice as wide.
     */
    public boolean isLookingAtObject(Object3D target, float maxAngle) {
        float[] headRotation = new float[16];
        Matrix.invertM(headRotation, 0, mHeadViewMatrix, 0);
        float[] gaze = new float[4];
        Matrix.multiplyMV(gaze, 0, headRotation, 0, new float[] { 0, 0, -1, 0 }, 0);
        Vector3 direction = target.getWorldPosition();
        double cos = direction.dot(gaze[0], gaze[1], gaze[2]) / direction.length()
                / Matrix.length(gaze[0], gaze[1], gaze[2]);
        return cos > Math.cos(Math.toRadians(maxAngle));
    }
}
