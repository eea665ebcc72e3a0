package com.dordato.ipclibrary.model;

/** The definition in force on one of the camera's streams (0 main, 1 sub): its resolution mode. */
public class EDefinitionItem {
    public enum EResolutionMode {
        FHD_1080P,
        HD_720P,
        SD_480P,
        LD_360P
    }

    public int streamType;
    public EResolutionMode resolutionMode;

    @Override
    public String toString() {
        return "EDefinitionItem{streamType=" + streamType + ", resolutionMode=" + resolutionMode + "}";
    }
}
