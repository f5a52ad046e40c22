/*
 * Draws the face on a black canvas as two centred lines of text, the clock above and the latest
 * glucose value below. The setters only store state: the ambient and low-bit setters recolour both
 * paints at once through updatePaints, while new watch data and the screen shape take effect on
 * the next draw call. Text sizes are recomputed from the canvas height on every draw.
 */
package com.fendaria.cgm;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.DateFormat;

import com.fendaria.cgm.activities.MmolUtil;
import com.fendaria.cgm.model.WatchData;
import com.fendaria.cgm.model.WatchEGV;

import java.util.Date;

/**
 * Draws the watch face: the time above the latest glucose value, or dashes when there is none.
 */
public class WatchFaceDrawer {
    private final Context m_context;
    private final Paint m_timePaint = new Paint();
    private final Paint m_egvPaint = new Paint();
    private WatchData m_watchData;
    private boolean m_ambientMode;
    private boolean m_lowBitAmbient;
    private boolean m_isRound;

    public WatchFaceDrawer(Context context) {
        m_context = context;
        m_timePaint.setTextAlign(Paint.Align.CENTER);
        m_egvPaint.setTextAlign(Paint.Align.CENTER);
        updatePaints();
    }

    public void setWatchData(WatchData watchData) {
        m_watchData = watchData;
    }

    public void setAmbientMode(boolean inAmbientMode) {
        m_ambientMode = inAmbientMode;
        updatePaints();
    }

    public void setLowBitAmbient(boolean lowBitAmbient) {
        m_lowBitAmbient = lowBitAmbient;
        updatePaints();
    }

    public void setShape(boolean isRound) {
        m_isRound = isRound;
    }

    public void draw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // A round screen divides the height by 6 and a square one by 5, so a 300 px round face
        // gets 50 px glucose text and 30 px clock text.
        float textSize = height / (m_isRound ? 6f : 5f);
        m_timePaint.setTextSize(textSize * 0.6f);
        m_egvPaint.setTextSize(textSize);

        String time = DateFormat.getTimeFormat(m_context).format(new Date());
        // The y values are text baselines at 35% and 65% of the height; the paints' CENTER
        // alignment puts each string's middle at half the width.
        canvas.drawText(time, width / 2f, height * 0.35f, m_timePaint);
        canvas.drawText(getEgvText(), width / 2f, height * 0.65f, m_egvPaint);
    }

    private String getEgvText() {
        // Dashes stand in when no data has arrived or the data asks for its invalid message.
        if (m_watchData == null || m_watchData.shouldShowInvalidMessage()) {
            return "---";
        }
        WatchEGV egv = m_watchData.getDisplayGlucose();
        // A missing display reading or one failing isValidGlucose also shows dashes, so only a
        // usable value is ever drawn.
        return (egv != null && WatchData.isValidGlucose(egv)) ? MmolUtil.getLocalizedEgv(egv.getGlucoseValue()) : "---";
    }

    /** Ambient mode draws in gray, and low-bit ambient screens also turn anti-aliasing off. */
    private void updatePaints() {
        int color = m_ambientMode ? Color.GRAY : Color.WHITE;
        boolean antiAlias = !(m_ambientMode && m_lowBitAmbient);
        m_timePaint.setColor(color);
        m_timePaint.setAntiAlias(antiAlias);
        m_egvPaint.setColor(color);
        m_egvPaint.setAntiAlias(antiAlias);
    }
}
