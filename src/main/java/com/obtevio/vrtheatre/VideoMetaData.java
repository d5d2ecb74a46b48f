/*
 * Describes how a video's frames map onto each eye, using settings read from a bracketed tag in
 * the file name. parse starts from the field defaults and overwrites only the settings its tag
 * recognizes. getTexm then picks a texture matrix for each eye from the frame type, and the two
 * aspect-ratio methods combine video type, size and frame type to decide whether a dimension is
 * halved.
 */
package com.obtevio.vrtheatre;

import java.io.File;

public class VideoMetaData {

    public enum VIDEO_TYPE {
        VIDEO_TYPE_VR,
        VIDEO_TYPE_3D,
    }

    public enum FRAME_TYPE {
        FRAME_TYPE_TB,      // Top-Bottom (Normal)
        FRAME_TYPE_BT,      // Bottom-Top
        FRAME_TYPE_LR,      // Left-Right
        FRAME_TYPE_RL,      // Right-Left
        FRAME_TYPE_FB,      // Front-Back
        FRAME_TYPE_BF,      // Back-Front
        FRAME_TYPE_MN,      // Mono
    }

    public enum LAYOUT_TYPE {
        LAYOUT_TYPE_SHPERE,
        LAYOUT_TYPE_DOOM,
        LAYOUT_TYPE_SYLINDER,
        LAYOUT_TYPE_FLAT,
        LAYOUT_TYPE_CURVE
    }

    public enum VIDEO_SIZE {
        VIDEO_SIZE_FULL,
        VIDEO_SIZE_HALF,
    }

    /**
     * Each of these arrays holds 16 floats. TEXM_FULL is the identity, each of the others scales
     * one texture coordinate by 0.5, and the BOTTOM and RIGHT variants also hold a 0.5 offset
     * entry. getTexm hands out these static arrays themselves, so writing into one changes it for
     * every caller.
     */
    public static final float[] TEXM_TOP = new float[]{
            1, 0, 0, 0,
            0, 0.5f, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1,
    };

    public static final float[] TEXM_BOTTOM = new float[]{
            1, 0, 0, 0,
            0, 0.5f, 0, 0.5f,
            0, 0, 1, 0,
            0, 0, 0, 1,
    };

    public static final float[] TEXM_LEFT = new float[]{
            0.5f, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1,
    };

    public static final float[] TEXM_RIGHT = new float[]{
            0.5f, 0, 0, 0.5f,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1,
    };

    public static final float[] TEXM_FULL = new float[]{
            1, 0, 0, 0,
            0, 1, 0, 0,
            0, 0, 1, 0,
            0, 0, 0, 1,
    };

    /**
     * parse keeps these defaults for any tag field that is missing or not recognized: VR,
     * top-bottom, sphere layout, half size and a 90 field of view.
     */
    VIDEO_TYPE videoType = VIDEO_TYPE.VIDEO_TYPE_VR;
    FRAME_TYPE frameType = FRAME_TYPE.FRAME_TYPE_TB;
    LAYOUT_TYPE layoutType = LAYOUT_TYPE.LAYOUT_TYPE_SHPERE;
    VIDEO_SIZE videoSize = VIDEO_SIZE.VIDEO_SIZE_HALF;
    int FOV = 90;

    public VIDEO_TYPE getVideoType() {
        return videoType;
    }

    public void setVideoType(VIDEO_TYPE videoType) {
        this.videoType = videoType;
    }

    public FRAME_TYPE getFrameType() {
        return frameType;
    }

    public void setFrameType(FRAME_TYPE frameType) {
        this.frameType = frameType;
    }

    public LAYOUT_TYPE getLayoutType() {
        return layoutType;
    }

    public void setLayoutType(LAYOUT_TYPE layoutType) {
        this.layoutType = layoutType;
    }

    public VIDEO_SIZE getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(VIDEO_SIZE videoSize) {
        this.videoSize = videoSize;
    }

    public int getFOV() {
        return FOV;
    }

    public void setFOV(int FOV) {
        this.FOV = FOV;
    }

    /**
     * Reads only the file-name part of the path, takes the text between the first '[' and the
     * first ']' after it, and splits it on '_' into up to four positional fields: type, frame,
     * layout, then FOV or size. For example "/sdcard/movie[3D_LR_FLAT_FL].mp4" gives the tag
     * "3D_LR_FLAT_FL", and so VIDEO_TYPE_3D, FRAME_TYPE_LR, LAYOUT_TYPE_FLAT and VIDEO_SIZE_FULL.
     * With no '[', no closing ']' or only unknown words, the defaults come back unchanged; fields
     * past the fourth are ignored.
     */
    public static VideoMetaData parse(String path) {
        VideoMetaData metaData = new VideoMetaData();
        File file = new File(path);
        String filename = file.getName();
        int openPos = filename.indexOf("[");
        if (openPos >= 0) {
            // Cutting at the first '[' makes the search for ']' start inside the tag, so a ']'
            // earlier in the name is not used.
            String typeString = filename.substring(openPos);
            int closePos = typeString.indexOf("]");
            if (closePos >= 0) {
                String actualTypeString = typeString.substring(1, closePos);
                // Fields are positional, so an empty field still takes up its slot: in "3D__FLAT",
                // FLAT is read as the layout.
                String[] subTypeStrings = actualTypeString.split("_");
                for (int i=0; i<subTypeStrings.length; i++) {
                    String subTypeString = subTypeStrings[i];
                    switch (i) {
                        // Any first field other than "3D" (case ignored) keeps VIDEO_TYPE_VR. This
                        // case runs first, so cases 2 and 3 see the final video type.
                        case 0:
                            if (subTypeString.equalsIgnoreCase("3D")) {
                                metaData.setVideoType(VIDEO_TYPE.VIDEO_TYPE_3D);
                            }
                            break;

                        case 1:
                            if (subTypeString.equalsIgnoreCase("TB")) {
                                metaData.setFrameType(FRAME_TYPE.FRAME_TYPE_TB);
                            }
                            else if (subTypeString.equalsIgnoreCase("BT")) {
                                metaData.setFrameType(FRAME_TYPE.FRAME_TYPE_BT);
                            }
                            else if (subTypeString.equalsIgnoreCase("LR")) {
                                metaData.setFrameType(FRAME_TYPE.FRAME_TYPE_LR);
                            }
                            else if (subTypeString.equalsIgnoreCase("RL")) {
                                metaData.setFrameType(FRAME_TYPE.FRAME_TYPE_RL);
                            }
                            else if (subTypeString.equalsIgnoreCase("FB")) {
                                metaData.setFrameType(FRAME_TYPE.FRAME_TYPE_FB);
                            }
                            else if (subTypeString.equalsIgnoreCase("BF")) {
                                metaData.setFrameType(FRAME_TYPE.FRAME_TYPE_BF);
                            }
                            else if (subTypeString.equalsIgnoreCase("MN")) {
                                metaData.setFrameType(FRAME_TYPE.FRAME_TYPE_MN);
                            }
                            break;

                        // Which layout words are checked depends on the type set in case 0. VR
                        // checks SPHERE, DOOM and SYLINDER, and 3D checks FLAT and CURVE, so "FLAT"
                        // in a VR tag leaves the default LAYOUT_TYPE_SHPERE.
                        case 2:
                            if (metaData.getVideoType() == VIDEO_TYPE.VIDEO_TYPE_VR) {
                                if (subTypeString.equalsIgnoreCase("SPHERE")) {
                                    metaData.setLayoutType(LAYOUT_TYPE.LAYOUT_TYPE_SHPERE);
                                }
                                else if (subTypeString.equalsIgnoreCase("DOOM")) {
                                    metaData.setLayoutType(LAYOUT_TYPE.LAYOUT_TYPE_DOOM);
                                }
                                else if (subTypeString.equalsIgnoreCase("SYLINDER")) {
                                    metaData.setLayoutType(LAYOUT_TYPE.LAYOUT_TYPE_SYLINDER);
                                }
                            }
                            else {
                                if (subTypeString.equalsIgnoreCase("FLAT")) {
                                    metaData.setLayoutType(LAYOUT_TYPE.LAYOUT_TYPE_FLAT);
                                }
                                else if (subTypeString.equalsIgnoreCase("CURVE")) {
                                    metaData.setLayoutType(LAYOUT_TYPE.LAYOUT_TYPE_CURVE);
                                }
                            }
                            break;

                        // For VR the fourth field is a field of view: "[VR_TB_SPHERE_180]" sets
                        // FOV to 180, while a non-number or a value of zero or less keeps 90. For
                        // 3D it is the size word HF or FL instead.
                        case 3:
                            if (metaData.getVideoType() == VIDEO_TYPE.VIDEO_TYPE_VR) {
                                try {
                                    int fov = Integer.parseInt(subTypeString);
                                    if (fov > 0) metaData.setFOV(fov);
                                } catch (NumberFormatException e) {
                                }
                            }
                            else {
                                if (subTypeString.equalsIgnoreCase("HF")) {
                                    metaData.setVideoSize(VIDEO_SIZE.VIDEO_SIZE_HALF);
                                }
                                else if (subTypeString.equalsIgnoreCase("FL")) {
                                    metaData.setVideoSize(VIDEO_SIZE.VIDEO_SIZE_FULL);
                                }
                            }
                            break;
                    }
                }
            }
        }
        return metaData;
    }

    /**
     * Eye 0 gets the first matrix of the pair and any other eye value gets the second. So LR gives
     * TEXM_LEFT for eye 0 and TEXM_RIGHT for eye 1, and RL swaps them. FB, BF and MN fall to the
     * default and give TEXM_FULL to both eyes.
     */
    public float[] getTexm(int eye) {
        float[] texm = null;
        switch (frameType) {
            case FRAME_TYPE_TB:
                texm = eye == 0 ? TEXM_TOP : TEXM_BOTTOM;
                break;

            case FRAME_TYPE_BT:
                texm = eye == 0 ? TEXM_BOTTOM : TEXM_TOP;
                break;

            case FRAME_TYPE_LR:
                texm = eye == 0 ? TEXM_LEFT : TEXM_RIGHT;
                break;

            case FRAME_TYPE_RL:
                texm = eye == 0 ? TEXM_RIGHT : TEXM_LEFT;
                break;

            default:
                texm = TEXM_FULL;
                break;
        }
        return texm;
    }

    /**
     * True only for the FB and BF frame types, which getTexm maps to TEXM_FULL for both eyes.
     */
    public boolean isCrossFrame() {
        return (frameType == FRAME_TYPE.FRAME_TYPE_BF || frameType == FRAME_TYPE.FRAME_TYPE_FB);
    }

    /**
     * Returns 0.5 or 1.0 as a width factor. VR halves for LR or RL at any size, while 3D halves
     * only at VIDEO_SIZE_FULL: 3D with LR and HF gives 1.0, and with LR and FL gives 0.5.
     */
    public float getWidthAspectRatio() {
        float ratio = 1.0f;
        if (videoType == VIDEO_TYPE.VIDEO_TYPE_3D) {
            if (videoSize == VIDEO_SIZE.VIDEO_SIZE_FULL && (frameType == FRAME_TYPE.FRAME_TYPE_LR || frameType == FRAME_TYPE.FRAME_TYPE_RL)) {
                ratio = 0.5f;
            }
        }
        else {
            if (frameType == FRAME_TYPE.FRAME_TYPE_LR || frameType == FRAME_TYPE.FRAME_TYPE_RL) {
                ratio = 0.5f;
            }
        }
        return ratio;
    }

    /**
     * Mirrors getWidthAspectRatio for TB and BT: a VR TB video gives 0.5, and a 3D TB video gives
     * 0.5 only when its size is FL.
     */
    public float getHeightAspectRatio() {
        float ratio = 1.0f;
        if (videoType == VIDEO_TYPE.VIDEO_TYPE_3D) {
            if (videoSize == VIDEO_SIZE.VIDEO_SIZE_FULL && (frameType == FRAME_TYPE.FRAME_TYPE_TB || frameType == FRAME_TYPE.FRAME_TYPE_BT)) {
                ratio = 0.5f;
            }
        }
        else {
            if (frameType == FRAME_TYPE.FRAME_TYPE_TB || frameType == FRAME_TYPE.FRAME_TYPE_BT) {
                ratio = 0.5f;
            }
        }
        return ratio;
    }
}
