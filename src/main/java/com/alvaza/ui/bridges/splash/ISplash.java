/*
 * Two-method contract for starting and stopping a splash image.
 */
package com.alvaza.ui.bridges.splash;

public interface ISplash {
    void startSplashImage(boolean waitMode);
    void stopSplashImage();
}
