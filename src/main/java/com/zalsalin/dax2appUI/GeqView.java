package com.zalsalin.dax2appUI;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The ten-band graphic equalizer: one bar per band on a scale of -12 to +12 dB. Dragging a band
 * changes its gain; the release writes the gains and turns the equalizer on.
 */
public class GeqView extends View {

    private static final int BANDS = 10;
    private static final int MAX_GAIN = 12;

    /**
     * The band being touched, -1 when none.
     */
    public int mSelectedBar = -1;
    /**
     * Replaced by the array onUpdateGeqData reads, which must hold at least BANDS values for
     * drawing and touch.
     */
    private int[] mGains = new int[BANDS];
    private final Paint mPaint = new Paint();

    public GeqView(Context context, AttributeSet attrs) {
        super(context, attrs);
        onUpdateGeqData();
    }

    /**
     * Reads the gains again; without an effect the bars stay as they are.
     */
    public void onUpdateGeqData() {
        // The view must sit in an activity that implements IDsFragObserver, or this cast throws,
        // already in the constructor.
        int[] gains = DsClientSettings.INSTANCE.getGraphicEqualizerBandGains((IDsFragObserver) getContext());
        if (gains != null)
            mGains = gains;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each band gets a tenth of the width, with a 10% inset on each side. For width 500, step
        // is 50 and bar 0 spans 5 to 45.
        float step = getWidth() / (float) BANDS;
        float zero = getHeight() / 2f;
        for (int i = 0; i < BANDS; i++) {
            float left = i * step + step * 0.1f;
            float right = (i + 1) * step - step * 0.1f;
            mPaint.setColor(getResources().getColor(R.color.colorGeqBackgroundBar, null));
            canvas.drawRect(left, 0, right, getHeight(), mPaint);
            // For height 240, zero is 120. Gain 6 gives top 60, and gain -12 gives 240. min and
            // max let negative gains draw downward from the middle.
            float top = zero - zero * mGains[i] / MAX_GAIN;
            mPaint.setColor(getResources().getColor(i == mSelectedBar ? R.color.colorSelectedGeqBar : R.color.colorGeqBar, null));
            canvas.drawRect(left, Math.min(top, zero), right, Math.max(top, zero), mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The x position is mapped to a band and clamped to 0..9. A touch at x equal to
                // the width gives 10, which becomes 9.
                mSelectedBar = Math.max(0, Math.min(BANDS - 1, (int) (event.getX() * BANDS / getWidth())));
                // The touch itself sets the band's gain, as a drag does.
            case MotionEvent.ACTION_MOVE:
                // Top gives +12, the middle 0 and the bottom -12. For height 240, y 60 gives 12 -
                // 6 = 6. The result is clamped because a drag can leave the view.
                int gain = Math.round(MAX_GAIN - event.getY() * 2 * MAX_GAIN / getHeight());
                mGains[mSelectedBar] = Math.max(-MAX_GAIN, Math.min(MAX_GAIN, gain));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                IDsFragObserver observer = (IDsFragObserver) getContext();
                // The gains are written before the equalizer is turned on.
                DsClientSettings.INSTANCE.setGraphicEqualizerBandGains(observer, mGains);
                DsClientSettings.INSTANCE.setGeqOn(observer, true);
                mSelectedBar = -1;
                invalidate();
                return true;
            case MotionEvent.ACTION_CANCEL:
                mSelectedBar = -1;
                // A cancelled drag drops its gains by reading back the stored ones.
                onUpdateGeqData();
                return true;
        }
        // Any other action is left to View.
        return super.onTouchEvent(event);
    }
}
