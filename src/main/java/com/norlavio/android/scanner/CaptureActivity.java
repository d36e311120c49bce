package com.norlavio.android.scanner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.norlavio.android.BaseActivity;
import com.norlavio.android.R;
import com.norlavio.android.connect.ConfirmationActivity;
import com.norlavio.android.scanner.decode.IntentSource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.util.concurrent.RejectedExecutionException;

/**
 * QR scanner (a small port of the ZXing Barcode Scanner's capture screen). The back camera's
 * preview is shown full screen and one preview frame at a time is decoded in the background until
 * a QR code is found. A scanned profile opens ConfirmationActivity with the text as "qr_data";
 * when started with the ZXing SCAN action, the text goes back to the caller as "SCAN_RESULT"
 * instead.
 */
public class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    private static final String ACTION_SCAN = "com.google.zxing.client.android.SCAN";

    private Camera camera;
    private SurfaceView surfaceView;
    private boolean hasSurface;
    private IntentSource source;

    private final QRCodeReader qrCodeReader = new QRCodeReader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capture);

        surfaceView = (SurfaceView) findViewById(R.id.surfaceViewPreview);
        hasSurface = false;

        if (ACTION_SCAN.equals(getIntent().getAction())) {
            source = IntentSource.NATIVE_APP_INTENT;
        } else {
            source = IntentSource.NONE;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            camera = Camera.open();
        } catch (RuntimeException e) {
            // The camera is missing or held by another app.
            camera = null;
        }

        if (camera == null) {
            showCameraError();
            return;
        }

        // Frames arrive once the preview runs; the first one is asked for right away.
        requestPreviewFrame();

        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            startPreview(surfaceHolder);
        } else {
            // The preview starts in surfaceCreated.
            surfaceHolder.addCallback(this);
        }
    }

    @Override
    protected void onPause() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (!hasSurface) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            startPreview(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Nothing to do: the preview keeps the camera's own size.
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    private void startPreview(SurfaceHolder holder) {
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            showCameraError();
        }
    }

    private void requestPreviewFrame() {
        camera.setOneShotPreviewCallback(this);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        try {
            new DecodeTask(previewSize.width, previewSize.height).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
        } catch (RejectedExecutionException e) {
            requestPreviewFrame();
        }
    }

    /**
     * Handles a decoded QR code.
     */
    private void handleDecode(Result rawResult) {
        if (source == IntentSource.NATIVE_APP_INTENT) {
            Intent result = new Intent(getIntent().getAction());
            result.putExtra("SCAN_RESULT", rawResult.getText());
            result.putExtra("SCAN_RESULT_FORMAT", rawResult.getBarcodeFormat().toString());
            setResult(RESULT_OK, result);
        } else {
            Intent intent = new Intent(this, ConfirmationActivity.class);
            intent.putExtra("qr_data", rawResult.getText());
            startActivity(intent);
        }
        finish();
    }

    private void showCameraError() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.error);
            builder.setMessage(R.string.scanner_camera_error);
            builder.setNeutralButton(R.string.button_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            builder.setCancelable(false);
            builder.create().show();
        } catch (Exception e) {
            // The dialog could not be shown; ignore.
        }
    }

    /**
     * Decodes one preview frame. Preview frames are NV21, whose first width x height bytes are the
     * luminance plane that the reader needs. No code in the frame asks for the next frame.
     */
    private class DecodeTask extends AsyncTask<byte[], Void, Result> {

        private final int width;
        private final int height;

        DecodeTask(int width, int height) {
            this.width = width;
            this.height = height;
        }

        @Override
        protected Result doInBackground(byte[]... params) {
            PlanarYUVLuminanceSource luminanceSource = new PlanarYUVLuminanceSource(params[0], width, height,
                    0, 0, width, height, false);
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(luminanceSource));
            Result result = null;
            try {
                result = qrCodeReader.decode(bitmap);
            } catch (ReaderException e) {
                // No readable QR code in this frame.
            } finally {
                qrCodeReader.reset();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Result result) {
            if (result != null) {
                handleDecode(result);
            } else if (camera != null) {
                requestPreviewFrame();
            }
        }
    }
}
