/*
 * Collects the client's signature on a drawing pad and, when the driver submits, posts it to
 * driver_schedule.php together with the trip data carried by the starting intent. SignaturePad
 * records the strokes and a signed flag; the Submit handler checks that flag, renders the pad to a
 * bitmap and sends everything in one asynchronous request, and only a true status closes the
 * screen. The intent supplies DomainUrl, DriverId, TripId and Status, and its checklist and
 * mileage extras are copied into the request.
 */
package com.ellavio.nemt_transport.Activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.ellavio.nemt_transport.R;
import com.ellavio.nemt_transport.WebserviceManger.AsyncHttpClient;
import com.ellavio.nemt_transport.WebserviceManger.AsyncHttpResponseHandler;
import com.ellavio.nemt_transport.WebserviceManger.RequestParams;

import java.io.ByteArrayOutputStream;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The client signs on a pad; Submit sends the trip's new status ("Pick": 6, "Drop": 4) with the
 * checklist, mileage and the signature as a base64 JPEG.
 */
public class SignatureActivity extends Activity {
    private SignaturePad signaturePad;
    private ProgressDialog progress;
    private AsyncHttpClient asHclient = new AsyncHttpClient();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        signaturePad = findViewById(R.id.signaturePad);
        Button clearButton = findViewById(R.id.clearButton);
        Button submitButton = findViewById(R.id.submitButton);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signaturePad.clear();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // signed becomes true only on a finger move, so a single tap draws nothing and
                // still counts as unsigned.
                if (signaturePad.signed) {
                    doPostUploadSignature();
                } else {
                    Toast.makeText(SignatureActivity.this, "Please take the client's signature", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public void doPostUploadSignature() {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG keeps no transparency; getBitmap paints the pad white first, so the strokes are
        // sent black on white, at quality 100.
        signaturePad.getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, baos);
        // Base64.DEFAULT breaks the text into lines, so the image arrives as multi-line base64.
        String encodedImage = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);

        asHclient.setURLEncodingEnabled(false);
        RequestParams params = new RequestParams();
        params.put("action", "updateCurrentTrip_Status");
        params.put("driverID", getIntent().getStringExtra("DriverId"));
        params.put("tripID", getIntent().getStringExtra("TripId"));
        // Only the exact text "Drop" sends 4; "Pick", any other value or a missing extra sends 6,
        // and calling equals on the literal avoids a null dereference.
        params.put("tripstatus", "Drop".equals(getIntent().getStringExtra("Status")) ? "4" : "6");
        params.put("paperwork", getIntent().getStringExtra("paperwork"));
        params.put("personal_belonging", getIntent().getStringExtra("personal_belonging"));
        params.put("medication", getIntent().getStringExtra("medication"));
        params.put("startMilage", getIntent().getStringExtra("startMilage"));
        // The extra is read as endMileage and sent under the key endMilage.
        params.put("endMilage", getIntent().getStringExtra("endMileage"));
        params.put("signature", encodedImage);
        String url = "https://" + getIntent().getStringExtra("DomainUrl") + "/android/driver_schedule.php";

        asHclient.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                progress = ProgressDialog.show(SignatureActivity.this, "Updating List", "Please wait...", true, false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String s = new String(responseBody, "UTF-8");
                    Log.d("WebservicesSignature", s);
                    JSONObject j1 = new JSONObject(s);
                    if (j1.getString("status").equalsIgnoreCase("true")) {
                        Toast.makeText(SignatureActivity.this, "Call status updated.", Toast.LENGTH_LONG).show();
                        // On a refusal the driver stays here with the signature kept for another
                        // try.
                        finish();
                    } else {
                        Toast.makeText(SignatureActivity.this, "Call status not updated.Kindly go back and refresh call schedule list", Toast.LENGTH_LONG).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(getApplicationContext(), "Internet/Domain Issue.Try Again! ", Toast.LENGTH_LONG).show();
                error.printStackTrace(System.out);
            }

            @Override
            public void onFinish() {
                if (progress.isShowing()) {
                    progress.dismiss();
                }
            }
        });
    }

    /**
     * The pad the client signs on: it draws the strokes and remembers whether there are any.
     */
    public static class SignaturePad extends View {
        /**
         * Holds every stroke since the last clear; onDraw redraws it whole each time.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint();
        boolean signed = false;

        public SignaturePad(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4f);
            paint.setAntiAlias(true);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Each ACTION_DOWN starts a new stroke in the same path, so separate strokes stay
            // unconnected; ACTION_UP and other actions only redraw.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                path.lineTo(event.getX(), event.getY());
                signed = true;
            }
            invalidate();
            // Returning true consumes ACTION_DOWN, which Android requires before it delivers the
            // following moves to this view.
            return true;
        }

        void clear() {
            path.reset();
            signed = false;
            invalidate();
        }

        Bitmap getBitmap() {
            // Before layout the size is zero, which createBitmap rejects, so at least 1x1 is used.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.WHITE);
            // Renders this view, and with it the path from onDraw, onto the white bitmap instead
            // of the screen.
            draw(canvas);
            return bitmap;
        }
    }
}
