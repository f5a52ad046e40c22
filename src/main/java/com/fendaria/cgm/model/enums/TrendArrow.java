package com.fendaria.cgm.model.enums;

/**
 * The arrow shown beside a glucose value for its rate of change.
 */
public enum TrendArrow
{
    None,
    DoubleUp,
    SingleUp,
    FortyFiveUp,
    Flat,
    FortyFiveDown,
    SingleDown,
    DoubleDown,
    NotComputable,
    RateOutOfRange
}
