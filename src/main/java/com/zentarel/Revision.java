/*
 * Two-valued enum whose constants carry no data or behaviour.
 */
package com.zentarel;

public enum Revision {
    OLD,
    NEW;
}
