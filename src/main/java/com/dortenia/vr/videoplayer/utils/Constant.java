/*
 * Shared string keys for passing video data and mode choices between components, plus numeric
 * constants for byte sizes, message codes and play modes.
 */
package com.dortenia.vr.videoplayer.utils;

public class Constant {
    public static final String VIDEO_INFO = "video_info";
    public static final String VIDEO_MODE = "video_mode";
    public static final String VIDEO_URI = "video_uri";
    public static final String VIDEO_FROMEXTERNAL = "video_fromexternal";
    public static final String MODE_VIDEO_LIST = "mode_video_list";
    public static final String MODE_DELETE_VIDEO = "mode_delete_video";
    public static final String MODE_PLAYMODE_CHOOSE = "mode_playmode_choose";

    /**
     * Byte sizes of Java float and short values, for turning element counts into byte counts.
     */
    public static final int BYTE_PER_FLOAT = 4;
    public static final int BYTE_PER_SHORT = 2;

    public static final int MSG_PARSE_THUMB = 1;
    public static final int MSG_LOAD_TEXTURE = 2;
    public static final int MODE_2D = 1;
    public static final int MODE_3D = 2;
    public static final int MODE_360 = 3;

}
