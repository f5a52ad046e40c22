package com.fendaria.cgm.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a field that DatabaseRecordTransformer stores in a column of the given name. version is
 * the database version that added the column.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseColumn
{
    String value();

    int version() default 1;
}
