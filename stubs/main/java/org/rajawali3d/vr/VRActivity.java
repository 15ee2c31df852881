// Stand-in for RajawaliVR's VRActivity (RajawaliVR is not served to this build): a Cardboard
// activity whose content is a CardboardView driving the given Rajawali VR renderer.
package org.rajawali3d.vr;

import com.google.vrtoolkit.cardboard.CardboardActivity;
import com.google.vrtoolkit.cardboard.CardboardView;

import org.rajawali3d.vr.renderer.VRRenderer;

public class VRActivity extends CardboardActivity {

    public void setRenderer(VRRenderer renderer) {
        CardboardView view = new CardboardView(this);
        view.setRenderer(renderer);
        setContentView(view);
        setCardboardView(view);
    }
}
