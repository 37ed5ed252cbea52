/*
 * Immutable data holder for one slide: an image resource id plus title, description and header
 * text, read through getters.
 */
package com.elnetro.simregistration.model;

/** One onboarding slide. */
public class StartupModel {
    /**
     * Resource id of the slide's image.
     */
    private int slideImgResId;
    private String title;
    private String desc;
    private String header;

    public StartupModel(int slideImgResId, String title, String desc, String header) {
        this.slideImgResId = slideImgResId;
        this.title = title;
        this.desc = desc;
        this.header = header;
    }

    public int getSlideImgResId() {
        return slideImgResId;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getHeader() {
        return header;
    }
}
