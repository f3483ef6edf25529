/*
 * Immutable carrier of one touch step: every field is set once in the constructor and only read
 * back, in the order ActionSender.sendImageTransform writes them.
 */
package com.velnomex.wipico.bean;

/**
 * One touch step on the phone's picture, replayed by the box: the MotionEvent action, the pinch
 * centre, the rotation, the current point and the previous point.
 */
public class ImageTransform {
    /**
     * Holds a MotionEvent action code, which goes on the wire as a four-byte int.
     */
    private int action;
    private float centerX;
    private float centerY;
    private float degree;
    private float cx;
    private float cy;
    private float previousPointX;
    private float previousPointY;

    /**
     * The arguments are positional values of the same float type, so swapped arguments still
     * compile and reach the box swapped.
     */
    public ImageTransform(int action, float centerX, float centerY, float degree, float cx, float cy,
            float previousPointX, float previousPointY) {
        this.action = action;
        this.centerX = centerX;
        this.centerY = centerY;
        this.degree = degree;
        this.cx = cx;
        this.cy = cy;
        this.previousPointX = previousPointX;
        this.previousPointY = previousPointY;
    }

    public int getAction() {
        return action;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getDegree() {
        return degree;
    }

    public float getCx() {
        return cx;
    }

    public float getCy() {
        return cy;
    }

    public float getPreviousPointX() {
        return previousPointX;
    }

    public float getPreviousPointY() {
        return previousPointY;
    }
}
