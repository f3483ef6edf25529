/*
 * Integer codes one to six for image gesture and resize events: scale end, scale, scroll, double
 * tap, enlarge, narrow.
 */
package com.velnomex.wipico.bean;

public class ImageFlag {
    public static final int IMAGE_FLAG_ONSCALEEND = 1;
    public static final int IMAGE_FLAG_ONSCALE = 2;
    public static final int IMAGE_FLAG_ONSCROLL = 3;
    public static final int IMAGE_FLAG_ONDOUBLETAP = 4;
    public static final int IMAGE_FLAG_ENLARGE = 5;
    public static final int IMAGE_FLAG_NARROW = 6;
}
