package online.bellenex;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Circular progress ring: a full background ring with the progress (0 to 100) drawn over it as an
 * arc clockwise from the top. Colours and widths come from the CircleProgressBar attributes;
 * attributes that don't resolve keep the defaults (grey ring, the two default stroke dimens).
 */
public class CircleProgressBar extends View {

    private float progress;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ObjectAnimator animator;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float backgroundWidth = getResources().getDimension(R.dimen.default_background_stroke_width);
        float progressWidth = getResources().getDimension(R.dimen.default_stroke_width);
        int backgroundColor = 0xffdddddd;
        int progressColor = 0xff6699f8;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleProgressBar);
        try {
            progress = a.getFloat(R.styleable.CircleProgressBar_progress_value, progress);
            backgroundWidth = a.getDimension(R.styleable.CircleProgressBar_background_width, backgroundWidth);
            progressWidth = a.getDimension(R.styleable.CircleProgressBar_progress_width, progressWidth);
            backgroundColor = a.getColor(R.styleable.CircleProgressBar_background_color, backgroundColor);
            progressColor = a.getColor(R.styleable.CircleProgressBar_progress_color, progressColor);
        } finally {
            a.recycle();
        }
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(backgroundWidth);
        backgroundPaint.setColor(backgroundColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(progressWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(progressColor);
    }

    /**
     * Colour of the progress arc.
     */
    public void setColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    /**
     * Colour of the background ring (not of the whole view).
     */
    @Override
    public void setBackgroundColor(int color) {
        backgroundPaint.setColor(color);
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     * Animates from the current progress to the given one over duration ms, at a steady rate.
     */
    public void setProgressWithAnimation(float progress, int duration) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ObjectAnimator.ofFloat(this, "progress", this.progress, progress);
        animator.setDuration(duration);
        animator.setInterpolator(new LinearInterpolator());
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = Math.max(backgroundPaint.getStrokeWidth(), progressPaint.getStrokeWidth()) / 2f;
        float size = Math.min(getWidth(), getHeight());
        rect.set(inset, inset, size - inset, size - inset);
        rect.offset((getWidth() - size) / 2f, (getHeight() - size) / 2f);
        canvas.drawOval(rect, backgroundPaint);
        canvas.drawArc(rect, -90, 360 * progress / 100f, false, progressPaint);
    }
}
