package com.dordato.ipclibrary.model;

/** The account cloud's zone: China or the rest of the world. */
public enum EIvyAccountZone {
    CN,
    COM
}
