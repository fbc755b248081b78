/*
 * An abstract ResultCallback that declares nothing of its own, leaving the callback methods to
 * subclasses.
 */
package com.qualeto.util;

import com.qualeto.callback.ResultCallback;

public abstract class BaseCallback<T> implements ResultCallback<T> {
}
