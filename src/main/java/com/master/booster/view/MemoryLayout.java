package com.master.booster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The memory gauge behind the usage figure: a grey ring with an arc for the used percent, blue
 * while it shows the usage and orange once it shows what the running apps free.
 */
public class MemoryLayout extends RelativeLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private int percent;
    private boolean freeable;

    public MemoryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMemUsage(int percent) {
        this.percent = Math.max(0, Math.min(100, percent));
        invalidate();
    }

    /**
     * With apps to free and freeable set, the arc turns orange and fills the ring.
     */
    public void updateUsage(int apps, boolean freeable) {
        this.freeable = freeable && apps > 0;
        if (this.freeable) {
            percent = 100;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = getResources().getDisplayMetrics().density * 8;
        float size = Math.min(getWidth(), getHeight()) - stroke;
        bounds.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        paint.setStrokeWidth(stroke);
        paint.setColor(0xFFE0E0E0);
        canvas.drawArc(bounds, 0, 360, false, paint);
        paint.setColor(freeable ? 0xFFFD8B40 : 0xFF7284F5);
        canvas.drawArc(bounds, -90, 360 * percent / 100f, false, paint);
    }
}
