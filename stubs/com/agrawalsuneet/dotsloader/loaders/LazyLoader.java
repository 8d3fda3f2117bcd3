package com.agrawalsuneet.dotsloader.loaders;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the dotsloader library's LazyLoader, which no registry here serves: a View that the
 * layout inflates and that draws the loader's three dots as plain solid circles.
 */
public class LazyLoader extends View {
    private static final int DOTS = 3;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final float radius;

    public LazyLoader(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 8 * getResources().getDisplayMetrics().density;
        paint.setColor(0xFF1565C0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (radius * 2 * (2 * DOTS - 1)), widthMeasureSpec),
                resolveSize((int) (radius * 2), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < DOTS; i++) {
            canvas.drawCircle(radius * (1 + 4 * i), radius, radius, paint);
        }
    }
}
