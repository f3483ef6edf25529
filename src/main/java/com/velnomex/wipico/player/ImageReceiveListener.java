/*
 * Image viewer commands: open a file path or URL, zoom and turn steps, and gesture forwarding for
 * scale, scroll and double-tap with their coordinates.
 */
package com.velnomex.wipico.player;

public interface ImageReceiveListener {
	void openImage(String pathFileOrUrl);
	
	void zoomIn();
	void zoomOut();
	void turnLeft();
	void turnRight();
	void stop();
	
	void onScale(float scaleFactor, float focusX, float focusY);
    void onScaleEnd(float scaleFactor, float focusX, float focusY);
    
    void onScroll(float distanceX, float distanceY);
	
    void onDoubleTap(float x, float y);
}
