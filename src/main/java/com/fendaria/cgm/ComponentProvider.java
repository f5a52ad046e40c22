/*
 * Resolves a component by its class and returns it typed as that class.
 */
package com.fendaria.cgm;

public interface ComponentProvider
{
    <T> T getComponent(Class<T> clazz);

}
