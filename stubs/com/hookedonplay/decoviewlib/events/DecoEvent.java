/*
 * Stand-in for DecoView's DecoEvent (com.hookedonplay:decoviewlib is served by no registry these
 * machines reach): moves one series of a DecoView to a new position.
 */
package com.hookedonplay.decoviewlib.events;

public class DecoEvent
{
    private final float m_endPosition;
    private final int m_index;

    private DecoEvent(Builder builder)
    {
        m_endPosition = builder.m_endPosition;
        m_index = builder.m_index;
    }

    public float getEndPosition()
    {
        return m_endPosition;
    }

    public int getIndex()
    {
        return m_index;
    }

    public static class Builder
    {
        private final float m_endPosition;
        private int m_index = -1;

        public Builder(float endPosition)
        {
            m_endPosition = endPosition;
        }

        public Builder setIndex(int index)
        {
            m_index = index;
            return this;
        }

        public DecoEvent build()
        {
            return new DecoEvent(this);
        }
    }
}
