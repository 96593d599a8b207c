/*
 * Stand-in for Fabric's Kit (an outside crash-report service): the base of what Fabric.with starts.
 */
package io.fabric.sdk.android;

public abstract class Kit {
}
