package com.manager.websocket.pool;

/**
 * An object that a pool hands out again: reset() clears it for its next use and returns it.
 */
public interface ICacheTarget<T> {
    T reset();
}
