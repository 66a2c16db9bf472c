/*
 * TextView that forces the ShuZiFontManager font and resets its text size whenever its text
 * changes. Text starting with "¥" gets size 18. The private refitText helper measures text with a
 * copied Paint to find a size between 40 and 30 that fits the view's width.
 */
package com.hw.juece.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class NumberTextView extends TextView {

    /**
     * A copy of the view's own Paint, used so that trial sizes in refitText never change the paint
     * the view draws with.
     */
    private Paint testPaint;

    public NumberTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NumberTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NumberTextView(Context context) {
        super(context);
    }

    /**
     * tf and style are ignored; both branches apply the same ShuZiFontManager font.
     */
    @Override
    public void setTypeface(Typeface tf, int style) {
        if (style == Typeface.BOLD) {
            super.setTypeface(ShuZiFontManager.getTypeface(getContext()));
        } else {
            super.setTypeface(ShuZiFontManager.getTypeface(getContext()));
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        // setTextSize(float) takes sp units, so "¥" text is drawn at 18 sp.
        if(text.toString().startsWith("¥")){
            setTextSize(18);
        }else{
            if(text.length()==6)
                setTextSize(35);
            if(text.length()==7)
                setTextSize(33);
            if(text.length()>=8)
                setTextSize(30);
            setTextSize(20);
        }

   }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    /**
     * The starting size is 40 and the floor is 30. Example: a width of 200 with 10 px padding on
     * each side leaves 180 px. The size then drops by one from 40 until the text measures no more
     * than 180 px, or until it reaches 30.
     */
    private void refitText(String text, int textWidth) {
        // A zero or negative width skips fitting entirely and keeps the current text size.
        if (textWidth > 0) {
            int availableWidth = textWidth - this.getPaddingLeft() - this.getPaddingRight();
            float trySize = 40;
            testPaint = new Paint();
            testPaint.set(this.getPaint());
            testPaint.setTextSize(trySize);

            // Trial and error to fit the text into the available space
            while (trySize > 30 && testPaint.measureText(text) > availableWidth) {
                trySize -= 1;
                // Clamps at 30, so text too long for the width still ends at 30 and is not shrunk
                // further.
                if (trySize <= 30) {
                    trySize = 30;
                    break;
                }
                testPaint.setTextSize(trySize);
            }
            // The last tried size is applied. That is 40 when the text already fits at the start.
            this.setTextSize(trySize);
        }
    }
}
