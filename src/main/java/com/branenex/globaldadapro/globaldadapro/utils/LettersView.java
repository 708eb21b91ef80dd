/*
 * Draws 27 index labels stacked evenly and maps each touch position to one of them. While a finger
 * is down, each change of label calls the listener once and shows that label in the shared
 * mTextView. Lifting or cancelling the touch clears the highlight and hides that view. checkIndex
 * links touch handling to onDraw, which paints that label bold in the highlight colour.
 */
package com.branenex.globaldadapro.globaldadapro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 字母索引条：竖排显示 # A-Z，手指按下或滑过某个字母时把该字母交给监听器，并在提示框里显示它
 */
public class LettersView extends View {

    /**
     * 提示当前字母的TextView（品牌页的tvToast）；分类页翻页时会把它隐藏
     */
    public static TextView mTextView;

    private String[] strChars = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private Paint mPaint = new Paint();

    /**
     * 当前按下的字母下标，-1表示没有按下
     */
    private int checkIndex = -1;

    private OnLettersListViewListener onLettersListViewListener;

    public LettersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Writes the static field, so every LettersView instance shares the last view set here.
     */
    public void setmTextView(TextView mTextView) {
        LettersView.mTextView = mTextView;
    }

    public void setOnLettersListViewListener(OnLettersListViewListener onLettersListViewListener) {
        this.onLettersListViewListener = onLettersListViewListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // 每个字母占的高度
        int singleHeight = height / strChars.length;
        // Example: a 540 px view gives 20 px per label, 14 px text and label i's baseline at 20 ×
        // (i + 1). Integer division leaves any remainder unused at the bottom.
        for (int i = 0; i < strChars.length; i++) {
            mPaint.reset();
            mPaint.setAntiAlias(true);
            mPaint.setTextSize(singleHeight * 0.7f);
            if (i == checkIndex) {
                mPaint.setColor(Color.parseColor("#c93b1b"));
                mPaint.setFakeBoldText(true);
            } else {
                mPaint.setColor(Color.parseColor("#666666"));
            }
            float x = width / 2 - mPaint.measureText(strChars[i]) / 2;
            float y = singleHeight * i + singleHeight;
            canvas.drawText(strChars[i], x, y, mPaint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // 手指所在位置对应的字母下标
        int index = (int) (event.getY() / getHeight() * strChars.length);
        // Example: y = 100 in a 540 px view gives (int)(100 / 540 × 27) = 5, which is "E". The
        // listener fires only when this index changes, so sliding within one label does not repeat
        // the callback.
        switch (action) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                checkIndex = -1;
                invalidate();
                if (mTextView != null) {
                    mTextView.setVisibility(View.INVISIBLE);
                }
                break;
            default:
                // The range check drops touches at or below the bottom edge, where the index
                // reaches 27.
                if (index != checkIndex && index >= 0 && index < strChars.length) {
                    if (onLettersListViewListener != null) {
                        onLettersListViewListener.onLettersListener(strChars[index]);
                    }
                    if (mTextView != null) {
                        mTextView.setText(strChars[index]);
                        mTextView.setVisibility(View.VISIBLE);
                    }
                    checkIndex = index;
                    invalidate();
                }
                break;
        }
        // Returning true for every event keeps the whole touch stream, so the moves and the final
        // up arrive here after the down.
        return true;
    }

    /**
     * 字母被选中时的回调
     */
    public interface OnLettersListViewListener {
        void onLettersListener(String letter);
    }
}
