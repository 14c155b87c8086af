package com.github.chrisbanes.photoview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for PhotoView 2.x, which no registry here serves: the zoomable ImageView of the served
 * PhotoView 1.2.4 (package uk.co.senab.photoview) under the 2.x name that the app's code uses.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

    public PhotoView(Context context, AttributeSet attr) {
        super(context, attr);
    }
}
