package com.cyreria.gamestore.common;

/**
 * Common type of the GameStore classes; its constants were inlined where they are used.
 */
public interface Resources
{
}
