/*
 * Empty interface that ApiProvider wraps in a dynamic proxy; it declares no methods.
 */
package com.qualeto.http;

public interface ApiService {
}
