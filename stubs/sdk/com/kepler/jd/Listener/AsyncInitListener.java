// Stand-in for JD Kepler's init listener, which no registry serves.
package com.kepler.jd.Listener;

public interface AsyncInitListener {
    void onSuccess();

    void onFailure();
}
