/*
 * A marker interface with no methods to implement.
 */
package com.beldano.sdk.callback;

public interface GameIssuedListener {
}
