/*
 * Draws the image as usual into an offscreen layer, clears that layer outside the largest circle
 * centred in the view, then composites the result; the Paint and Path are made once and reused.
 */
package com.TalnoVex.SmartCampus.data.local;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn as a circle: the image is drawn into a layer and everything outside the inscribed circle is
 * cleared with a CLEAR Xfermode.
 */
public class ImageViewForRoundByXfermode extends ImageView {
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path outside = new Path();

    public ImageViewForRoundByXfermode(Context context) {
        this(context, null);
    }

    public ImageViewForRoundByXfermode(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        // The layer confines CLEAR to the view's own pixels; drawn straight onto the canvas it
        // would erase what lies beneath the view.
        int layer = canvas.saveLayer(0, 0, w, h, null);
        super.onDraw(canvas);
        outside.reset();
        // Example: a 200 by 100 view gives centre (100, 50) and radius 50; INVERSE_WINDING then
        // fills everything outside that circle.
        outside.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
        outside.setFillType(Path.FillType.INVERSE_WINDING);
        canvas.drawPath(outside, clearPaint);
        canvas.restoreToCount(layer);
    }
}
