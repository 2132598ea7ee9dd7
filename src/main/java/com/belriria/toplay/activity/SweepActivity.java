/*
 * Runs a camera barcode scan screen. The preview surface's lifecycle decides when the shared
 * CameraManager driver opens, a CaptureActivityHandler drives decoding, and handleDecode receives
 * each result. onResume opens the camera at once if the surface already exists and otherwise waits
 * for surfaceCreated; onPause quits the handler and closes the driver, so every resume rebuilds
 * both. Two tab images switch the mode string type between "member" and "manage" and grey out the
 * inactive tab, and that type travels with the decoded text to SweepResultActivity. A beep and a
 * vibration confirm each decode.
 */
package com.belriria.toplay.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belriria.toplay.R;
import com.belriria.toplay.zxing.camera.CameraManager;
import com.belriria.toplay.zxing.decoding.CaptureActivityHandler;
import com.belriria.toplay.zxing.decoding.InactivityTimer;
import com.belriria.toplay.zxing.view.ViewfinderView;
import com.belriria.utils.navigation.ActivityNavigator;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.IOException;
import java.util.Vector;

public class SweepActivity extends Activity implements SurfaceHolder.Callback {
	
	/**
	 * Created lazily by initCamera and set back to null in onPause. getHandler returns this field,
	 * so it is null whenever the camera is closed or failed to open.
	 */
	private CaptureActivityHandler captureActivityHandler;
	private ViewfinderView viewfinderView;
	/**
	 * Tracks whether the preview surface currently exists. onResume reads it to decide between
	 * opening the camera now and waiting for surfaceCreated, and surfaceDestroyed clears it.
	 */
	private boolean hasSurface;
	private Vector<BarcodeFormat> decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private TextView inputCodeText;
	private ImageView tab1Image;
	private ImageView tab2Image;
	/**
	 * Mode string read from the launching intent and overwritten by the tab clicks: tab1 sets
	 * "manage", tab2 sets "member". It is compared with equals in onCreate, so the intent must
	 * carry it.
	 */
	private String type;

	private MediaPlayer mediaPlayer;
	/**
	 * playBeep is recomputed from the ringer mode on every resume, and vibrate is set to true in
	 * onResume.
	 */
	private boolean playBeep;
	private boolean vibrate;
	/**
	 * When the beep has finished playing, rewind to queue up another one.
	 */
	private final MediaPlayer.OnCompletionListener beepListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mediaPlayer) {
			mediaPlayer.seekTo(0);
		}
	};

	
	/**
	 * If openDriver throws either exception, the method returns without creating the handler, so
	 * no decoding starts and getHandler stays null until the next attempt. The null check keeps a
	 * single handler per resume cycle, because onPause nulls it.
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			CameraManager.get().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		if (captureActivityHandler == null) {
			captureActivityHandler = new CaptureActivityHandler(this,
					decodeFormats, characterSet);
		}
	}

	/**
	 * Builds the player at most once, and only when beeps are allowed. The raw resource is
	 * attached by descriptor, offset and length, then prepared, so playBeepSoundAndVibrate can
	 * start it directly. On IOException the player is dropped to null and later decodes play no
	 * sound.
	 */
	private void initBeepSound() {
		if (playBeep && mediaPlayer == null) {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);

			AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
			try {
				mediaPlayer.setDataSource(file.getFileDescriptor(),
						file.getStartOffset(), file.getLength());
				// The descriptor is closed once setDataSource has it. A volume of 0.10 on both
				// channels is a tenth of full volume.
				file.close();
				mediaPlayer.setVolume(0.10f, 0.10f);
				mediaPlayer.prepare();
			} catch (IOException e) {
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Relies on the player that initBeepSound prepared; beepListener rewinds it after each play so
	 * every start replays from the beginning. The vibration lasts 200 ms.
	 */
	private void playBeepSoundAndVibrate() {
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200);
		}
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Fills a title-bar button. It makes the button visible, puts the drawable at its left or
	 * clears it when src is 0, turns a null title into empty text, and attaches the listener.
	 */
	public void setTitleButton(int btn, int src, String title,
								View.OnClickListener onClickListener) {
		Button _btn = (Button) findViewById(btn);
		_btn.setVisibility(View.VISIBLE);

		if (src != 0) {

			Drawable drawable = getResources().getDrawable(src);

            // setCompoundDrawables uses the drawable's own bounds, so the minimum size is applied
            // first; with empty bounds the icon would not show.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			_btn.setCompoundDrawables(drawable, null, null, null);
		} else
			_btn.setCompoundDrawables(null, null, null, null);
		if (title == null)
            _btn.setText("");
		else
            _btn.setText(title);
		_btn.setOnClickListener(onClickListener);
	}

	/**
	 * Called for each decoded barcode. It records activity on the inactivity timer and beeps, then
	 * forwards the text under "result" and the current mode under "type" to SweepResultActivity.
	 * It then finishes this screen, and onPause releases the camera. The barcode bitmap is not
	 * used.
	 */
	public void handleDecode(com.google.zxing.Result result, Bitmap barcode) {
		inactivityTimer.onActivity();

		playBeepSoundAndVibrate();

		String qrCode = result.getText();
		Bundle bundle = new Bundle();
		bundle.putString("result", qrCode);
		bundle.putString("type",type);
		ActivityNavigator.getInstance().startActivity(SweepResultActivity.class, bundle);
		finish();
	}

	/**
	 * title must be non-null because toString is called on it.
	 */
	public void setHeaderTitle(String title) {
		TextView headerTitleText = ((TextView) findViewById(R.id.app_title_context));
		headerTitleText.setVisibility(View.VISIBLE);
		headerTitleText.setText(title.toString());
	}

	public Handler getHandler() {
		return captureActivityHandler;
	}
	
	/**
	 * The left arrow returns result code 200 with an empty intent to a caller that started this
	 * screen for a result, then finishes.
	 */
	public void initLeftButton() {
        setTitleButton(R.id.btn_left, R.drawable.arrow_left, "", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent openIndent = new Intent();
				setResult(200, openIndent);
				finish();
			}
		});
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        // CameraManager.init runs here, before onResume reaches CameraManager.get through
        // initCamera or closeDriver in onPause.
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_sweep);
        type = this.getIntent().getStringExtra("type");
        
        CameraManager.init(getApplication());

        viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
        inputCodeText = (TextView) findViewById(R.id.tv_input_code);
        inputCodeText.setText(Html.fromHtml("<u>输码验证</u>"));
        tab1Image = (ImageView) findViewById(R.id.iv_tab1);
        tab2Image = (ImageView) findViewById(R.id.iv_tab2);
        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
        
		// A saturation of 0 makes the image greyscale. One filter instance is shared by both tabs
		// to mark the inactive one.
		final ColorMatrix cMatrix = new ColorMatrix();
		cMatrix.setSaturation(0);
		final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
				cMatrix);

        initLeftButton();
		setHeaderTitle("扫描验证");

		// Initial state: for "member", tab1 is greyed and the manual-code link is hidden, which
		// leaves tab2 as the active tab. Any other type greys tab2 and keeps the link visible.
		if (type.equals("member")){
			tab1Image.setColorFilter(filter);
			inputCodeText.setVisibility(View.GONE);
		}else{
			tab2Image.setColorFilter(filter);
		}
		
		// Opens manual entry without finishing this screen; SweepByInputActivity always sends the
		// mode "manage".
		inputCodeText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityNavigator.getInstance().startActivity(SweepByInputActivity.class);
			}
		});
		
		// Each tab clears its own filter, greys the other tab and switches type, so the next
		// decode carries the new mode. The manual link is visible only in "manage" mode.
		tab1Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab2Image.setColorFilter(filter);
				tab1Image.setColorFilter(null);
				type = "manage";
				inputCodeText.setVisibility(View.VISIBLE);
			}
		});
		tab2Image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tab1Image.setColorFilter(filter);
				tab2Image.setColorFilter(null);
				type = "member";
				inputCodeText.setVisibility(View.GONE);
			}
		});
    }

    @Override
    protected void onDestroy() {
        // Only the inactivity timer is shut down here; the camera and the decode handler are
        // already released in onPause.
        inactivityTimer.shutdown();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The handler is quit and dropped before the driver closes, so both are rebuilt by the
        // next onResume or surfaceCreated.
        if (captureActivityHandler != null) {
        	captureActivityHandler.quit();
            captureActivityHandler = null;
        }
        CameraManager.get().closeDriver();
    }
    
    @Override
	protected void onResume() {
		super.onResume();
		
		SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
		SurfaceHolder surfaceHolder = surfaceView.getHolder();
		// A surface that outlived the pause can be used at once. Otherwise this activity registers
		// as the callback and waits. The push-buffer type is needed for camera preview on older
		// platform versions and is ignored on newer ones.
		if (hasSurface) {
			initCamera(surfaceHolder);
		} else {
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
		
		decodeFormats = null;
		characterSet = null;
		
		// Beeps only in normal ringer mode; silent or vibrate-only mode turns them off for this
		// resume. initBeepSound runs after this decision because it checks playBeep.
		playBeep = true;
		AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}
		initBeepSound();
		vibrate = true;
    }

    /**
     * Routes resource-id titles into the custom header text view instead of the window title.
     */
    @Override
    public void setTitle(int titleId) {
        setHeaderTitle(getResources().getString(titleId));
    }
    
    public void surfaceCreated(SurfaceHolder holder) {
    	if (!hasSurface) {
    		hasSurface = true;
    		// The flag guard means a repeated callback for the same surface does not open the
    		// camera twice.
    		initCamera(holder);
    	}
    }

    public void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume wait for a new surfaceCreated instead of using
        // a dead holder.
        hasSurface = false;

    }

    /**
     * Size or format changes are ignored and do not reopen the camera.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {

    }
}
