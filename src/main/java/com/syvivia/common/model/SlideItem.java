package com.syvivia.common.model;

/**
 * One slide of the login screen: its title and description strings and its Lottie animation.
 */
public class SlideItem {
    public final int titleRes;
    public final int descRes;
    public final int lottieRes;

    public SlideItem(int titleRes, int descRes, int lottieRes) {
        this.titleRes = titleRes;
        this.descRes = descRes;
        this.lottieRes = lottieRes;
    }
}
