/*
 * A SurfaceView that registers itself as its own holder callback. Once its surface is created, it
 * binds the camera passed in, rotates the preview 90 degrees, sets the frame callback, starts the
 * preview and triggers one autofocus. The surface-changed and surface-destroyed callbacks do
 * nothing here, so stopping the preview and releasing the camera are left to whoever owns the
 * camera.
 */
package com.obmeren;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * 相机预览: once its surface exists it shows the camera's preview, feeds the frames to the preview
 * callback and starts autofocus.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private Camera camera;
	private Camera.PreviewCallback previewCallback;
	private Camera.AutoFocusCallback autoFocusCallback;

	public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
			Camera.AutoFocusCallback autoFocusCallback) {
		super(context);
		this.camera = camera;
		this.previewCallback = previewCallback;
		this.autoFocusCallback = autoFocusCallback;
		getHolder().addCallback(this);
	}

	public void surfaceCreated(SurfaceHolder holder) {
		try {
			camera.setPreviewDisplay(holder);
			camera.setDisplayOrientation(90);
			camera.setPreviewCallback(previewCallback);
			camera.startPreview();
			// autoFocus comes after startPreview because focusing needs a running preview; it
			// reports to the callback once.
			camera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			// Any failure is only logged, and the steps after the failing call are skipped.
			Log.d("DBG", "Error starting camera preview: " + e.getMessage());
		}
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
