/*
 * Camera screen with two jobs. Each preview frame is scanned for barcodes, and a scanned link
 * opens in a video launcher or a viewer. The OK button takes a photo and saves it rotated as a
 * JPEG under external storage, then either opens ShanPaiResultActivity with its path or, when
 * started with isTreasure, returns the path as result 1. createCamera opens the camera, and
 * onPause, finish and finishToTreasure release it; prewing records that the preview was set up,
 * and isTaked keeps the camera through a capture.
 */
package com.obmeren;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.quavavel.shanpai.R;
import com.quavavel.shanpai.ShanPaiResultActivity;
import com.common.MyActivity;
import com.obmeren.util.PickPhoto;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sourceforge.zbar.Image;
import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

public class ShanPaiMainActivity extends MyActivity implements View.OnClickListener {
	static {
		// Loaded when the class is first used, before any ImageScanner is created.
		System.loadLibrary("iconv");
	}

	AppwillApp appwillApp;
	public static int TAKEPHOTO_REQUESTCODE = 11;
	ImageScanner scanner;
	Camera camera;
	CameraPreview holder;
	LinearLayout linearLayout;
	/**
	 * Set only after createCamera has attached the preview; the release paths and the auto-focus
	 * loop check it.
	 */
	boolean prewing;
	protected AlertDialog.Builder builder;
	ProgressDialog progressDialog;
	private String imagePath = "";
	boolean isTaked = false;
	String code = "";
	Boolean isTreasure = false;
	/**
	 * Set false before init, so the onResume after onCreate also calls createCamera, which takes
	 * the startPreview branch because the camera is already open.
	 */
	Boolean isFirst = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	public void initView() {
		setContentView(R.layout.shanpai_main);
		isTreasure = getIntent().getBooleanExtra("isTreasure", false);
		appwillApp = (AppwillApp)getApplication();
		scanner = new ImageScanner();
		// X/Y 方向扫描密度
		scanner.setConfig(0, 256, 3);
		scanner.setConfig(0, 257, 3);
		isFirst = false;
		init();
		
	}

	public void init() {
		linearLayout = (LinearLayout) findViewById(R.id.ls_camerview);

		createCamera();

		int[] ids = new int[] { R.id.scanner_btnOk,
				R.id.scanner_btnExit };
		for (int i = 0; i < ids.length; i++) {
			View view = findViewById(ids[i]);
			view.setOnClickListener(this);
		}

	}

	public void finish() {
		
		Log.d("ShanPai", "finish.....");
		if (camera != null) {
			Log.d("ShanPai", "camera release");
			// release is called only when prewing is set, but the field is always cleared, so a
			// later createCamera opens a new camera.
			if (prewing) {
				camera.release();
			}
			prewing = false;
			camera = null;
		}
		
		hideDialogLoadView();
		super.finish();
	}

	public void finishToTreasure() {
		if (camera != null) {
			if (prewing) {
				camera.release();
			}
			prewing = false;
			camera = null;
		}
		// With no saved photo the activity finishes without setting a result.
		if(imagePath != null && !imagePath.equals("")){			
			Log.d("nimei", "imagePath is: " + imagePath);
			Intent intent = getIntent();
			intent.putExtra("imagePath", imagePath);
			// Result code 1 comes back on the launching intent, with imagePath added.
			setResult(1, intent);
		}
		hideDialogLoadView();
		super.finish();
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.d("DBG", "onKeyDown ");
		boolean bVal = false;
		// The back key finishes the activity and is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.d("DBG", "keyCode ");
			finish();
			bVal = true;

		} else {
			bVal = super.onKeyDown(keyCode, event);
		}

		return bVal;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d("DBG", "onBackPressed ");
		finish();
	}

	private void releaseCamera() {
		if (camera != null) {
			prewing = false;
			camera.release();
			camera = null;
		}
	}

	private void createCamera() {
		try {
			Log.d("ShanPai", "is null " + (camera == null ? true : false));
			if (camera == null) {
				camera = Camera.open();
				// Turns the preview 90 degrees for portrait display.
				camera.setDisplayOrientation(90);
				holder = new CameraPreview(this, camera, previewCb,
						autoFocusCB);
				linearLayout.removeAllViews();
				linearLayout.addView(holder);

				prewing = true;
			} else {
				camera.startPreview();
			}

		} catch (Exception e) {
			// If opening fails, camera stays null, and a later OK press finishes the activity
			// instead of taking a photo.
			Log.d("DBG", "Error " + e.getMessage());
			return;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.scanner_btnOk:
			// isTaked blocks a second capture until this one fails.
			if(!isTaked){
				isTaked = true;
				showDialogLoadView("操作中...");
				MyPictureCallback m_PicCallback = new MyPictureCallback();
				if(camera != null) {
					camera.takePicture(null, null, m_PicCallback);
				}else{
					finish();
				}				
			}
			break;
		case R.id.scanner_btnExit:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.e("Camera", "onActivityResult ");
		// Restarts the preview after the viewer or video launcher returns, since it was stopped
		// when a code was found.
		if(!isFirst){			
			createCamera();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onResume() {
		super.onResume();
		if(!isFirst){
			Log.d("nimei", "重新开启相机");
			createCamera();
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// onResume opens the camera again. A photo being taken keeps it, as releasing would
		// drop the picture.
		if (!isTaked)
			releaseCamera();
	}

	private Handler autoFocusHandler = new Handler();

	// Mimic continuous auto-focusing
	Camera.AutoFocusCallback autoFocusCB = new Camera.AutoFocusCallback() {
		public void onAutoFocus(boolean success, Camera camera) {
			// Schedules another focus 1000 ms later whether or not this one succeeded, which keeps
			// focusing in a loop.
			autoFocusHandler.postDelayed(doAutoFocus, 1000);
		}
	};

	private Runnable doAutoFocus = new Runnable() {
		public void run() {
			try {
				// The prewing check ends the loop after release; exceptions from a released camera
				// are ignored.
				if (prewing) {
					camera.autoFocus(autoFocusCB);
				}
			} catch (Exception e) {
			}

		}
	};

	Camera.PreviewCallback previewCb = new Camera.PreviewCallback() {
		public void onPreviewFrame(byte[] data, Camera camera) {
			Camera.Parameters parameters = camera.getParameters();
			Camera.Size size = parameters.getPreviewSize();

			// Y800 reads the frame as 8-bit grey, using the luminance plane at the start of the
			// preview buffer.
			Image barcode = new Image(size.width, size.height, "Y800");
			barcode.setData(data);

			// Returns the number of symbols found, so 0 means no barcode in this frame.
			int result = scanner.scanImage(barcode);

			if (result != 0) {
				SymbolSet syms = scanner.getResults();
				for (Symbol sym : syms) {
					String d = sym.getData();
					Log.d("scanner", d);
					String reg = "^(http)\\://(\\w+\\.\\w+\\.\\w+|\\w+\\.\\w+)[\\w\\W]*";
					Pattern pattern = Pattern.compile(reg);
					Matcher matcher = pattern.matcher(d);
					if(!matcher.matches()){
						d = "http://"+d;
						matcher = pattern.matcher(d);
					}
					if (matcher.matches()) {
						// .mp4 links go to the video launcher with request code 19, and other
						// links open through ACTION_VIEW. The preview stops until the viewer
						// returns, so the code still in view opens no second one.
						camera.stopPreview();
						if(d.endsWith(".mp4")){
							PickPhoto.launcherVideo(ShanPaiMainActivity.this,
									19,d);
						}else{
							Intent i = new Intent();
							i.setAction(android.content.Intent.ACTION_VIEW);
							Uri content_url = Uri.parse(d);
							i.setData(content_url);
							startActivityForResult(i, 0);
						}
					}

				}
			}
		};
	};

	

	public class MyPictureCallback implements Camera.PictureCallback {

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				Log.d("nimei", "dataLength" + data.length);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// Halves width and height when decoding, so the bitmap needs about a quarter of
				// the memory.
				opts.inSampleSize = 2;
				Bitmap bm = BitmapFactory.decodeByteArray(data, 0,
						data.length, opts);
				String path = Environment.getExternalStorageDirectory()
						+ "/pic/";
				File destDir = new File(path);
				if (!destDir.exists()) {
					// mkdir creates only the last folder, under the external storage root.
					destDir.mkdir();
				}
				// Each photo gets a file name from the current time in milliseconds.
				path = path + System.currentTimeMillis() + ".jpg";
				File myCaptureFile = new File(path);
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(myCaptureFile));
				try {
					Matrix matrix = new Matrix();
					// The 90-degree turn matches the preview orientation set in createCamera.
					matrix.setRotate(90);
					bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix,true);

					bm.compress(Bitmap.CompressFormat.JPEG, 80, bos);
					bos.flush();
				} finally {
					bos.close();
				}
				imagePath = path;
				if(!isTreasure){
					Log.d("nimei", "图片");
					if (imagePath != null && !imagePath.equals("")) {
						Log.d("nimei", "图片2");
						Log.d("ShanPai", "imagePath is: " + imagePath);
						Intent intent = new Intent(ShanPaiMainActivity.this,ShanPaiResultActivity.class);
						intent.putExtra("imagePath", imagePath);
						startActivity(intent);
					}
	
					// finish already hides the dialog, so the second hide finds it gone.
					finish();
					hideDialogLoadView();
				}else{
					finishToTreasure();
				}
			} catch (Exception e) {
				// Every failure shows this toast. The preview starts again and OK takes another
				// photo.
				Toast.makeText(ShanPaiMainActivity.this, "SD卡不可用", Toast.LENGTH_SHORT).show();
				hideDialogLoadView();
				e.printStackTrace();
				isTaked = false;
				createCamera();
			}
		}

	}
	public void showDialogLoadView(String message){
		progressDialog = new ProgressDialog(this);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the progress dialog leaves the screen.
				finish();
			}
		});
		progressDialog.setMessage(message);
		progressDialog.show();
	}
	public void hideDialogLoadView()
	{
		if (progressDialog != null&&progressDialog.isShowing())
		{
			progressDialog.dismiss();
			// Cleared so a later hide or show does not touch a dismissed dialog.
			progressDialog = null;
		}
	}
}
