package com.ralnevio.common.enums;

public enum LayoutOrientation {
    PORTRAIT, LANDSCAPE_LEFT, LANDSCAPE_RIGHT;

    // Orientation codes: 0 portrait, 1 landscape-left, 2 landscape-right.
    public static int getDegreeValue(int orientation) {
        switch (orientation) {
            case 1: return 90;
            case 2: return 270;
            default: return 0;
        }
    }
}
