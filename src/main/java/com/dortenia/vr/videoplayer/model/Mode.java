/*
 * Integer codes for video modes: sphere modes 0 to 2 and plane modes 4 to 6, each group followed
 * by a _COUNT constant one past its last code.
 */
package com.dortenia.vr.videoplayer.model;

/**
 * all vr mode type
 */
public class Mode {
   public final static int SPHERE_NORMAL_MODE = 0;
   public final static int SPHERE_UD3D_360_MODE =1;
   public final static int SPHERE_LR3D_180_MODE =2;
   public final static int SPHERE_MODE_COUNT = 3;

   public final static int PLANE_NORMAL_MODE = 4;
   public final static int PLANE_LR_MODE = 5;
   public final static int PLANE_UD_MODE = 6;
   public final static int PLANE_MODE_COUNT = 7;
}
