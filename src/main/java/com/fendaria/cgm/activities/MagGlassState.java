/*
 * Immutable snapshot of what the magnifying-glass display shows, built through the nested Builder,
 * whose package-visible fields the constructor copies once.
 */
package com.fendaria.cgm.activities;

public class MagGlassState {
    private final float m_angle;
    private final int m_circleColor;
    private final int m_numTrendArrows;
    private final int m_egv;

    MagGlassState(Builder builder) {
        m_angle = builder.m_angle;
        m_circleColor = builder.m_circleColor;
        m_numTrendArrows = builder.m_numTrendArrows;
        m_egv = builder.m_egv;
    }

    public float getAngle()
    {
        return m_angle;
    }

    public int getColor()
    {
        return m_circleColor;
    }

    public int getNumTrendArrows()
    {
        return m_numTrendArrows;
    }

    public int getEgv() {
        return m_egv;
    }

    /**
     * Unset fields default to angle 0, no trend arrows, a value of -1 and the light-gray colour
     * resource id; the colour stays a resource id, not a resolved colour.
     */
    public static class Builder {
        float m_angle = 0.0f;
        int m_circleColor = R.color.dex_light_gray;
        int m_numTrendArrows = 0;
        int m_egv = -1;

        /**
         * Each setter returns the same builder, so calls can be chained before build.
         */
        public Builder angle(float angle)
        {
            m_angle = angle;
            return this;
        }

        public Builder circleColor(int color)
        {
            m_circleColor = color;
            return this;
        }

        public Builder numTrendArrows(int num)
        {
            m_numTrendArrows = num;
            return this;
        }

        public Builder egv(int value)
        {
            m_egv = value;
            return this;
        }

        public MagGlassState build()
        {
            return new MagGlassState(this);
        }
    }
}
