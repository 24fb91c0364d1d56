/*
 * The clear-cache animation: starRun() sweeps a ring round once, then draws a tick inside it and
 * tells the listener the animation has finished.
 */
package com.quamevan.tv.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ProcessSuccessView extends View {
    public interface IAnimotionListener {
        void onAnimotionFinished();
    }

    /**
     * One stroke paint draws both the ring and the tick. Its width is 6 dp, so at density 2 it is
     * 12 px.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ring = new RectF();
    /**
     * The ring's arc in degrees, from 0 to 360, set by the animator on each frame.
     */
    private float sweep;
    /**
     * The tick is drawn only after the sweep has ended. starRun clears this flag first.
     */
    private boolean done;
    private IAnimotionListener listener;

    public ProcessSuccessView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(6 * context.getResources().getDisplayMetrics().density);
    }

    public void setListener(IAnimotionListener listener) {
        this.listener = listener;
    }

    /**
     * Each call runs a new one-second animator from 0 to 360 degrees. Its end callback sets done,
     * redraws, and notifies the listener if one is set.
     */
    public void starRun() {
        done = false;
        ValueAnimator animator = ValueAnimator.ofFloat(0, 360).setDuration(1000);
        animator.addUpdateListener(a -> {
            sweep = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                done = true;
                invalidate();
                if (listener != null) {
                    listener.onAnimotionFinished();
                }
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), inset = paint.getStrokeWidth();
        // The ring is inset by the full stroke width so the stroke is not clipped at the edges.
        // For example, a 100 px view with a 12 px stroke gets a ring from 12 to 88.
        ring.set(inset, inset, w - inset, h - inset);
        // A start angle of -90 is twelve o'clock, and the arc grows clockwise.
        canvas.drawArc(ring, -90, sweep, false, paint);
        if (done) {
            // The tick is drawn as two lines at fractions of the view's size, down to (0.45w,
            // 0.65h) and then up to (0.7w, 0.35h), so it scales with the view.
            canvas.drawLine(w * 0.3f, h * 0.5f, w * 0.45f, h * 0.65f, paint);
            canvas.drawLine(w * 0.45f, h * 0.65f, w * 0.7f, h * 0.35f, paint);
        }
    }
}
