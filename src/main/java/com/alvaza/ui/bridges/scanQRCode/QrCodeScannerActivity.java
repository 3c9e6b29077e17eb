/*
 * The extras "fullScreen", "interval" and "focusOnTouch" set up the screen in onCreate. The camera
 * is opened in onResume and released in onPause, so it is open only while the screen is in front.
 * Preview frames arrive in onPreviewFrame, where the throttle drops early ones and ZXing's
 * QRCodeReader reads the rest over the whole frame. The surface callbacks and onResume together
 * make sure the preview display is attached whichever of them comes first.
 */
package com.alvaza.ui.bridges.scanQRCode;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import com.alvaza.ui.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Camera preview whose frames are decoded as QR codes, at most one frame per "interval"
 * milliseconds. The first decoded text ends the screen with RESULT_OK and the "result" extra; a
 * camera that cannot be opened ends it through FinishListener.
 */
public class QrCodeScannerActivity extends Activity implements Camera.PreviewCallback, SurfaceHolder.Callback {

    /**
     * Null while paused or when opening failed; the touch listener and surfaceCreated both check
     * for that.
     */
    private Camera mCamera;
    private long mInterval;
    /**
     * Starting at 0 means the first frame always passes the throttle, since now minus 0 is far
     * above any interval.
     */
    private long mLastDecodeTime = 0;
    private final QRCodeReader mReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getBooleanExtra("fullScreen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(R.layout.activity_qr_code_scanner);
        // Without an "interval" extra the value is 0 and every frame is decoded; with 500 and
        // frames about 33 ms apart, roughly two frames a second are decoded.
        mInterval = getIntent().getIntExtra("interval", 0);

        SurfaceView preview = (SurfaceView) findViewById(R.id.qr_preview);
        preview.getHolder().addCallback(this);
        if (getIntent().getBooleanExtra("focusOnTouch", false)) {
            preview.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Focus is asked for only when the finger lifts and its outcome is ignored;
                    // returning true consumes every touch on the preview.
                    if (event.getAction() == MotionEvent.ACTION_UP && mCamera != null) {
                        mCamera.autoFocus(null);
                    }
                    return true;
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Camera.open throws RuntimeException when the camera is in use or access is denied,
            // and returns null when there is no back-facing camera; both lead to the null check
            // below.
            mCamera = Camera.open();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (mCamera == null) {
            new FinishListener(this).run();
            return;
        }
        mCamera.setPreviewCallback(this);
        SurfaceHolder holder = ((SurfaceView) findViewById(R.id.qr_preview)).getHolder();
        // If the surface already exists, surfaceCreated has fired before the camera was open and
        // did nothing, so the display is attached here by hand; without it the preview would have
        // nowhere to draw.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            surfaceCreated(holder);
        }
        mCamera.startPreview();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mCamera != null) {
            // The frame callback is removed before stopping and releasing, so no frame can reach
            // onPreviewFrame with a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        long now = System.currentTimeMillis();
        // isFinishing drops frames that keep arriving after a decoded result has already called
        // finish.
        if (isFinishing() || data == null || now - mLastDecodeTime < mInterval) {
            return;
        }
        // The time is saved before decoding, so frames without a code also count against the
        // interval.
        mLastDecodeTime = now;

        Camera.Size size = camera.getParameters().getPreviewSize();
        // The luminance source takes the frame's leading Y plane at the preview size, uses the
        // whole frame as the crop area, and is not mirrored.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
                0, 0, size.width, size.height, false);
        try {
            // decode throws a ReaderException subclass when the frame holds no readable QR code,
            // so only a successful read reaches setResult.
            Result result = mReader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            Intent intent = new Intent();
            intent.putExtra("result", result.getText());
            setResult(RESULT_OK, intent);
            finish();
        } catch (ReaderException e) {
            // no QR code in this frame
        } finally {
            // Runs after a read and after a miss alike, so the reader starts clean on the next
            // frame.
            mReader.reset();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
