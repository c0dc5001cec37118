/*
 * Declares a single dispose method, taking no arguments and returning nothing, for implementing
 * classes.
 */
package com.dallelix.boardwalkbucks.views;

public interface IDisposable {
    void dispose();
}
