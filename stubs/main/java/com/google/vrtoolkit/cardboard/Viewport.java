// Stand-in for the Cardboard SDK's Viewport (the SDK is not served to this build): the area of the
// view that a frame was drawn to, handed to onFinishFrame.
package com.google.vrtoolkit.cardboard;

public class Viewport {
    public int x, y, width, height;
}
