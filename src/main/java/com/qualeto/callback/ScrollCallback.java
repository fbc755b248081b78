/*
 * Listener whose onScroll receives the ObservableScrollView that raised the event.
 */
package com.qualeto.callback;

import com.qualeto.view.cuscom.ObservableScrollView;

public interface ScrollCallback {
        void onScroll(ObservableScrollView scrollView);
}
