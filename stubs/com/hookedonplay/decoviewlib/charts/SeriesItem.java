/*
 * Stand-in for DecoView's SeriesItem (com.hookedonplay:decoviewlib is served by no registry these
 * machines reach): one arc of a DecoView, its colour, line width and value range.
 */
package com.hookedonplay.decoviewlib.charts;

/**
 * Keeps one arc's colour, value range, initial value and line width, fixed once Builder builds it;
 * Builder defaults to range 0 to 100, initial value 0 and width 30, and rejects a minimum not
 * below the maximum.
 */
public class SeriesItem
{
    private final int m_color;
    private final float m_minValue;
    private final float m_maxValue;
    private final float m_initialValue;
    private final float m_lineWidth;

    private SeriesItem(Builder builder)
    {
        m_color = builder.m_color;
        m_minValue = builder.m_minValue;
        m_maxValue = builder.m_maxValue;
        m_initialValue = builder.m_initialValue;
        m_lineWidth = builder.m_lineWidth;
    }

    public int getColor()
    {
        return m_color;
    }

    public float getMinValue()
    {
        return m_minValue;
    }

    public float getMaxValue()
    {
        return m_maxValue;
    }

    public float getInitialValue()
    {
        return m_initialValue;
    }

    public float getLineWidth()
    {
        return m_lineWidth;
    }

    public static class Builder
    {
        private final int m_color;
        private float m_minValue = 0f;
        private float m_maxValue = 100f;
        private float m_initialValue = 0f;
        private float m_lineWidth = 30f;

        public Builder(int color)
        {
            m_color = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue)
        {
            if (minValue >= maxValue)
            {
                throw new IllegalArgumentException("minValue must be less than maxValue");
            }
            m_minValue = minValue;
            m_maxValue = maxValue;
            m_initialValue = initialValue;
            return this;
        }

        public Builder setLineWidth(float lineWidth)
        {
            m_lineWidth = lineWidth;
            return this;
        }

        public SeriesItem build()
        {
            return new SeriesItem(this);
        }
    }
}
