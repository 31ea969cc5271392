/*
 * Text field that, while lined is true, draws light grey horizontal rules spaced one line height
 * apart before the normal text drawing. The rule count is at least what fits the measured height,
 * so a nearly empty field is still ruled from top to bottom.
 */
package com.zallezo.split_browser_trial.acts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

public class LinedEditText extends EditText {

    /**
     * Shared by every instance, this sets where the first rule's offset starts from the top and
     * how far every rule is inset from the left and right edges.
     */
    private static int linePadding = 10;
    private boolean lined = true;
    private Paint linePaint;

    public LinedEditText(Context context, AttributeSet attributeSet, boolean lined) {
        super(context, attributeSet);
        this.lined = lined;
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setARGB(255, 221, 221, 221);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (lined) {
            int count = getLineCount();
            // Example: a height of 500 and a line height of 50 give 11. Because the loop starts at
            // 1, 10 rules are drawn, at y = 60, 110, and so on up to 510.
            int viewLines = (getMeasuredHeight() / getLineHeight()) + 1;
            if (count < viewLines) {
                count = viewLines;
            }
            int baseline = LinedEditText.linePadding;
            for (int i = 1; i < count; i++) {
                baseline += getLineHeight();
                canvas.drawLine(LinedEditText.linePadding, baseline, getWidth() - LinedEditText.linePadding, baseline, linePaint);
                canvas.save();
            }
        }
        super.onDraw(canvas);
    }
}
