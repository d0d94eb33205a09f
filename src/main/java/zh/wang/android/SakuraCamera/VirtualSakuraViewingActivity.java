/*
 * Hosts the camera screen: it sets fullscreen window flags, stores the display size in the
 * CameraView statics that the rendering code reads, wires the shutter, theme and settings buttons,
 * and sets up a translucent GL surface drawn by SakuraBGRender. Shot and theme requests reach the
 * renderer through static flags on SakuraBGRender. After a shot, startIntent checks once a second
 * until SakuraBGRender.isImageSaved is true, then opens ImagePreview. An OK result from it or from
 * LinksDialog restarts this activity with its original intent. The program clock is started here,
 * then paused and resumed along with the activity.
 */
package zh.wang.android.SakuraCamera;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import zh.wang.android.tools.Out;
import zh.wang.android.tools.ProgramStartTimeUtils;

public class VirtualSakuraViewingActivity extends Activity {
	public static boolean isDebuggable = false;
	public static boolean isNeedReload = false;

	GLSurfaceView glSurfaceView;
	CameraView cv;

	/**
	 * Bound to the looper of the thread that first loads this class; the static show/hide helpers
	 * post their view changes through it.
	 */
	public static Handler handler = new Handler();

	static TextView processingTextView;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// keep the screen on, go fullscreen and remove the title bar.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView; Android throws otherwise.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.main);

		// Stored statically so the static show/hide helpers can reach it; it must be set before
		// any helper's Runnable runs.
		processingTextView = findViewById(R.id.processing_textview_main_activity);
		hideProcessingTextView();

		Display display = ((WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE)).getDefaultDisplay();
		// The current screen size and the viewport size both start as the full display size;
		// VerticeContainer reads these when placing particles and background regions.
		CameraView.SCREEN_WIDTH_CURRENT = CameraView.VIEWPORT_WIDTH = display.getWidth();
		CameraView.SCREEN_HEIGHT_CURRENT = CameraView.VIEWPORT_HEIGHT = display.getHeight();

		
		cv = findViewById(R.id.CameraPreview);
		cv.setContext(getApplicationContext());
		cv.setActivity(this);

		ImageView take_picture = findViewById(R.id.take_picture_button_main_layout);
		take_picture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


				// Clearing isImageSaved makes PreviewTimerTask wait for the new picture instead of an
				// earlier one.
				SakuraBGRender.isStartShot = true;
				SakuraBGRender.isImageSaved = false;

				// The shot is taken at the current screen size.
				CameraView.SHOT_WIDTH = CameraView.SCREEN_WIDTH_CURRENT;
				CameraView.SHOT_HEIGHT = CameraView.SCREEN_HEIGHT_CURRENT;

				cv.auto_focus();

			}
		});

		ImageView theme = findViewById(R.id.theme_button_main_layout);
		theme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Context activity_context = getApplicationContext();

				String[] str_items = {
						activity_context
								.getString(R.string.content_dialog_sakura_theme_origin),
						activity_context
								.getString(R.string.content_dialog_sakura_theme_blue),
						activity_context
								.getString(R.string.content_dialog_sakura_theme_green),
						activity_context
								.getString(R.string.content_dialog_sakura_theme_violet), };

				new AlertDialog.Builder(VirtualSakuraViewingActivity.this)
						.setIcon(R.drawable.camera_theme_80x60)
						.setTitle("Please Select Color")
						.setItems(str_items,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										// which is 0 to 3, matching the four theme textures
										// VerticeContainer picks when themeIndex is below 4; the
										// renderer learns of the change only through isNeedReload.
										CameraView.themeIndex = which;
										SakuraBGRender.isNeedReload = true;

									}
								})
						.show();
			}
		});

		ImageView gear = findViewById(R.id.gear_button_main_layout);
		gear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), LinksDialog.class);
				
				// Same request code as the image preview, so onActivityResult handles an OK result
				// from either the same way.
				int requestCode = 123;
				startActivityForResult(intent, requestCode);
				
			}
		});

		glSurfaceView = findViewById(R.id.GlView);

		// 8-bit RGBA with a 16-bit depth buffer and no stencil buffer; the alpha channel and the
		// translucent surface format let transparent pixels show the views behind the surface.
		glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
		glSurfaceView.setRenderer(new SakuraBGRender(getApplicationContext(), glSurfaceView));

		glSurfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
		// Frames are drawn only when requestRender is called, not continuously.
		glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		ProgramStartTimeUtils.start();
		
	}

	String tag = this.toString();

	@Override
	public void onResume() {
		super.onResume();
		
		Out.d(tag, "onResume");

		// reset the time which can be get from program start.
		ProgramStartTimeUtils.resume();
		glSurfaceView.onResume();
	}

	@Override
	public void onPause() {
		Out.d(tag, "onPause");
		// Pauses the clock and the GL surface before super.onPause, mirroring onResume, which
		// resumes them after super.onResume.
		ProgramStartTimeUtils.pause();
		glSurfaceView.onPause();
		super.onPause();
	}

	public static void showProcessingTextView() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				processingTextView.setVisibility(View.VISIBLE);
			}
		});
	}

	public static void hideProcessingTextView() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				processingTextView.setVisibility(View.INVISIBLE);
			}
		});
	}

	private Timer timer;
	
	/**
	 * Checks after a one-second delay and then every second; each call creates a new Timer and
	 * overwrites the field.
	 */
	public void startIntent(){
		PreviewTimerTask timerTask = new PreviewTimerTask();
        timer = new Timer();
        timer.scheduleAtFixedRate(timerTask, 1000, 1000);
	}

	
	class PreviewTimerTask extends TimerTask {
	      @Override
	      public void run() {
	    	  
	    	  // Runs on the Timer's background thread, not the UI thread.
	    	  if (SakuraBGRender.isImageSaved) {
				Intent intent = new Intent();
				intent.setClass(getApplicationContext(), ImagePreview.class);
				
				int requestCode = 123;
				startActivityForResult(intent, requestCode);

				// Cancels the timer, and with it this task and its thread, once the preview has
				// been started.
				timer.cancel();
			}
	    	  
	      }
	}
	
	public static String result_code = "SAKURA_IMAGEVIEW";
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// finish followed by startActivity with getIntent relaunches this activity with the intent
		// it was created with, so onCreate runs again.
		case 123:
			if (resultCode == RESULT_OK) {
				   Intent intent = getIntent();
				   finish();
				   startActivity(intent);
			}
			break;
		}
	}

}
