/*
 * Draws a stroked arc that starts at the top and grows clockwise to a full ring over 15 seconds
 * after startProgress(). A ValueAnimator writes each frame's angle into sweep and invalidates the
 * view, and onDraw reads sweep to draw the arc.
 */
package de.blinkt.openvpn.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring whose arc fills up over the connect timeout once startProgress() is called. */
public class CircleProgress extends View {
    /**
     * The time, in milliseconds, for the arc to go from 0 to 360 degrees.
     */
    private static final long DURATION_MS = 15000;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ValueAnimator animator;
    private float sweep;

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#2E7D32"));
        paint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
    }

    public void startProgress() {
        // Cancelling the old animator lets a second call restart from zero, instead of two
        // animators writing sweep at the same time.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 360f).setDuration(DURATION_MS);
        animator.addUpdateListener(animation -> {
            sweep = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops frame updates for a view that has been removed from the window.
        if (animator != null) {
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Insetting by half the stroke width keeps the whole stroke inside the view; e.g. a 6 dp
        // stroke at density 2 is 12 px, so the oval is inset 6 px on each side.
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // An angle of -90 degrees starts the arc at twelve o'clock; sweep is 0 before
        // startProgress, so nothing shows until then.
        canvas.drawArc(oval, -90, sweep, false, paint);
    }
}
