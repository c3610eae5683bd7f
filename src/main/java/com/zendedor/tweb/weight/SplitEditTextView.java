/*
 * Draws its own six cells over an EditText whose real text, background and cursor are hidden. The
 * constructor limits input to six digits. onDraw paints one underline per cell, with the typed
 * digit centred above it. setunderlineColor changes the line paint's colour and redraws, and
 * setunderlineInitColor puts back the colour the view started with.
 */
package com.zendedor.tweb.weight;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * Six-digit code field: each digit sits over its own underline, and the underlines can be
 * coloured to show an error.
 */
public class SplitEditTextView extends AppCompatEditText {
    private static final int COUNT = 6;
    private static final int INIT_COLOR = Color.parseColor("#D1D1D1");
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SplitEditTextView(Context context) {
        this(context, null);
    }

    public SplitEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter caps the text at COUNT, so onDraw never has more characters than
        // cells.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(COUNT)});
        setBackground(null);
        setCursorVisible(false);
        setGravity(Gravity.CENTER);
        // Transparent text leaves only the digits painted by onDraw visible, while the EditText
        // still holds and edits the text.
        setTextColor(Color.TRANSPARENT);
        linePaint.setStrokeWidth(getResources().getDisplayMetrics().density * 2);
        linePaint.setColor(INIT_COLOR);
        textPaint.setColor(Color.parseColor("#333333"));
        textPaint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 24);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setunderlineInitColor() {
        setunderlineColor(INIT_COLOR);
    }

    public void setunderlineColor(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each cell is a sixth of the width, and its underline is inset by a sixth of a cell on
        // both sides. At 600 px wide, a cell is 100 px and its line runs from about 17 to 83 px
        // within it.
        float cell = getWidth() / (float) COUNT;
        float gap = cell / 6;
        // Raising the line by its stroke width keeps the whole stroke inside the view's bottom
        // edge.
        float lineY = getHeight() - linePaint.getStrokeWidth();
        CharSequence text = getText() == null ? "" : getText();
        for (int i = 0; i < COUNT; i++) {
            float left = i * cell;
            canvas.drawLine(left + gap, lineY, left + cell - gap, lineY, linePaint);
            if (i < text.length()) {
                // Subtracting half of descent plus ascent (ascent is negative) centres the glyph
                // vertically on the view's middle.
                canvas.drawText(String.valueOf(text.charAt(i)), left + cell / 2,
                        getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            }
        }
    }
}
