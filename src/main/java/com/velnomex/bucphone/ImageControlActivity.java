/*
 * Picture remote. Buttons step through BucApplication.listImages and turn, zoom or stop the
 * picture on the box, while touches on the preview become ImageTransform steps. onClick moves
 * BucApplication.imagePosition only after send accepted the open command, and then showPreview
 * reloads the local file into the preview. sendTransform keeps prevX and prevY between events, so
 * each step carries both the new centre and the previous one. The worker thread only receives the
 * finished ImageTransform.
 */
package com.velnomex.bucphone;

import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.velnomex.wipico.bean.ImageTransform;
import com.velnomex.wipico.client.ImageHelper;

/**
 * Controls the picture shown on the box: previous and next in BucApplication.listImages, turns,
 * zoom, stop, and the fingers on the preview as ImageTransform steps: their centre, the angle
 * between two fingers, the span between them on each axis, and the centre at the step before.
 */
public class ImageControlActivity extends ControlActivity implements View.OnClickListener {
	private ImageView preview;
	/**
	 * Centre sent with the previous touch event. It is reset on ACTION_DOWN, so a new gesture
	 * starts with zero movement.
	 */
	private float prevX, prevY;

	@Override
	protected int getLayout() {
		return R.layout.activity_image_control;
	}

	@Override
	protected int getTitleId() {
		return R.string.actionbar_title_image_control;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preview = (ImageView) findViewById(R.id.image_preview);
		for (int id : new int[] {R.id.image_prev, R.id.image_next, R.id.image_left, R.id.image_right,
				R.id.image_zoom_in, R.id.image_zoom_out, R.id.image_stop}) {
			findViewById(id).setOnClickListener(this);
		}
		preview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				sendTransform(event);
				return true;
			}
		});
		showPreview();
	}

	private void showPreview() {
		// A position out of range, such as -1 or past the end of the list, leaves the preview
		// unchanged.
		if (BucApplication.imagePosition >= 0 && BucApplication.imagePosition < BucApplication.listImages.size()) {
			ImageLoader.getInstance().displayImage("file://"
					+ BucApplication.listImages.get(BucApplication.imagePosition).getUrl(), preview);
		}
	}

	@Override
	public void onClick(View v) {
		final ImageHelper images = ImageHelper.getInstance(getApplicationContext());
		int id = v.getId();
		if (id == R.id.image_prev || id == R.id.image_next) {
			int size = BucApplication.listImages.size();
			if (size == 0) {
				return;
			}
			// 首尾相接
			final int position = (BucApplication.imagePosition + (id == R.id.image_next ? 1 : -1) + size) % size;
			final String url = BucApplication.listImages.get(position).getUrl();
			// The position and preview change only when send queued the open command, so with no
			// device connected the screen stays on the current picture.
			if (send(new Runnable() {
				public void run() {
					images.openImage(url, MainActivity.mDevice);
				}
			})) {
				BucApplication.imagePosition = position;
				showPreview();
			}
		} else if (id == R.id.image_left) {
			send(new Runnable() {
				public void run() {
					images.turnLeft(MainActivity.mDevice);
				}
			});
		} else if (id == R.id.image_right) {
			send(new Runnable() {
				public void run() {
					images.turnRight(MainActivity.mDevice);
				}
			});
		} else if (id == R.id.image_zoom_in) {
			send(new Runnable() {
				public void run() {
					images.zoomIn(MainActivity.mDevice);
				}
			});
		} else if (id == R.id.image_zoom_out) {
			send(new Runnable() {
				public void run() {
					images.zoomOut(MainActivity.mDevice);
				}
			});
		} else if (id == R.id.image_stop) {
			send(new Runnable() {
				public void run() {
					images.stop(MainActivity.mDevice);
				}
			});
			finish();
		}
	}

	private void sendTransform(MotionEvent event) {
		// With one finger, the centre is that finger, and the angle and both spans stay 0.
		float centerX = event.getX(0), centerY = event.getY(0), degree = 0, spanX = 0, spanY = 0;
		if (event.getPointerCount() > 1) {
			// Only the first two pointers count. Example: fingers at (100,100) and (300,200) give
			// span (200,100), centre (200,150) and angle atan2(100,200) ≈ 26.57 degrees.
			spanX = event.getX(1) - event.getX(0);
			spanY = event.getY(1) - event.getY(0);
			centerX += spanX / 2;
			centerY += spanY / 2;
			degree = (float) Math.toDegrees(Math.atan2(spanY, spanX));
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			prevX = centerX;
			prevY = centerY;
		}
		// The masked action goes with the step, so moves, pointer-ups and ups are each sent as
		// their own command.
		final ImageTransform transform = new ImageTransform(event.getActionMasked(), centerX, centerY, degree,
				spanX, spanY, prevX, prevY);
		// Stored after the step is built, so the next event's step carries this centre as its
		// previous one.
		prevX = centerX;
		prevY = centerY;
		send(new Runnable() {
			public void run() {
				ImageHelper.getInstance(getApplicationContext()).transform(MainActivity.mDevice, transform);
			}
		});
	}
}
