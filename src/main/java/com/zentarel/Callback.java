/*
 * Generic one-method consumer: accept receives a single value of type T.
 */
package com.zentarel;

public interface Callback<T> {
    void accept(T t);
}
