/*
 * Lets the user draw on a bitmap and sends it to ViewActivity for img2img. The bitmap is a mutable
 * copy of the picture at bitmapPath, or a blank white 512×768 bitmap when no picture is there.
 * Each touch move is mapped into bitmap coordinates and drawn as a black stroke straight onto the
 * bitmap. The button then hands over the bitmap itself through the static
 * ViewActivity.inpaintBitmap, while sketchId and the prompt are passed on as intent extras.
 */
package com.pelvenor.sdhandsome.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.pelvenor.sdhandsome.R;
import com.pelvenor.sdhandsome.Utils;

import java.io.File;

/**
 * Shows the picture at bitmapPath (a blank white canvas where there is none), lets the user draw on
 * it with a finger and hands the drawing and the prompt to ViewActivity for img2img.
 */
public class DrawingActivity extends AppCompatActivity {

    /**
     * The same object is shown by the ImageView, drawn on by the Canvas and handed to
     * ViewActivity, so a stroke changes all three at once.
     */
    Bitmap drawing;
    private final Path path = new Path();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawing);

        Intent i = getIntent();
        // The value -2 is used when the extra is missing. This screen only passes the value on and
        // never reads it itself.
        int sketchId = i.getIntExtra("sketchId", -2);
        String prompt = i.getStringExtra("prompt");
        String bitmapPath = i.getStringExtra("bitmapPath");
        Bitmap picture = new File(bitmapPath).exists() ? BitmapFactory.decodeFile(bitmapPath) : null;
        if (Utils.DBG) Log.d("sdhandsome", "DrawingActivity " + bitmapPath + " found = " + (picture != null));
        if (picture == null) {
            // The blank canvas is 512 by 768, the same size ViewActivity requests for the default
            // portrait ratio.
            drawing = Bitmap.createBitmap(512, 768, Bitmap.Config.ARGB_8888);
            drawing.eraseColor(Color.WHITE);
        } else {
            // The picture is copied as mutable ARGB_8888, because a Canvas can only draw on a
            // mutable bitmap.
            drawing = picture.copy(Bitmap.Config.ARGB_8888, true);
        }
        Canvas canvas = new Canvas(drawing);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12);

        ImageView drawingView = findViewById(R.id.drawing_view);
        drawingView.setImageBitmap(drawing);
        // Each event after a down draws a line from the last point to the current one, and then
        // the path restarts at the current point. Each short segment is therefore drawn once, and
        // a down only sets the start point.
        drawingView.setOnTouchListener((v, event) -> {
            // Map the touch from view to bitmap coordinates through the inverse of the view's picture matrix.
            Matrix inverse = new Matrix();
            // If the picture is shown scaled by 2, a touch at (200, 300) maps to bitmap point
            // (100, 150). The stroke then lands under the finger whatever scale type the view
            // uses.
            drawingView.getImageMatrix().invert(inverse);
            float[] p = {event.getX(), event.getY()};
            inverse.mapPoints(p);
            if (event.getAction() != MotionEvent.ACTION_DOWN) {
                path.lineTo(p[0], p[1]);
                canvas.drawPath(path, paint);
                drawingView.invalidate();
            }
            path.reset();
            path.moveTo(p[0], p[1]);
            return true;
        });

        findViewById(R.id.fab_stable_diffusion).setOnClickListener(v -> {
            // The bitmap goes through a static field, not the intent. img2img in ViewActivity
            // reads it from there.
            ViewActivity.inpaintBitmap = drawing;
            Intent intent = new Intent(this, ViewActivity.class);
            intent.putExtra("sketchId", sketchId);
            // Any cnMode other than "txt" makes ViewActivity send an img2img request.
            intent.putExtra("cnMode", "img2img");
            intent.putExtra("prompt", prompt);
            startActivity(intent);
        });
    }
}
