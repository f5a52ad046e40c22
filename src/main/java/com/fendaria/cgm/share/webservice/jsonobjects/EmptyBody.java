package com.fendaria.cgm.share.webservice.jsonobjects;

/**
 * A body without fields, serialized as "{}", for signed requests that carry no arguments.
 */
public class EmptyBody
{
}
