/*
 * Days of the week in Monday-first order, named by getShortenedDayOfWeek.
 */
package com.fendaria.compat.days;

public enum Weekday {
    Monday,
    Tuesday,
    Wednesday,
    Thursday,
    Friday,
    Saturday,
    Sunday
}
