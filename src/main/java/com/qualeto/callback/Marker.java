/*
 * Empty interface with no members, so implementing it adds no methods.
 */
package com.qualeto.callback;

public interface Marker {
}
