/*
 * Declares a bridge type that adds no behavior to its Bridge base.
 */
package com.alvaza.ui.bridges.frontCamera;

import com.alvaza.core.hybrid.Bridge;

public class frontCameraBridge extends Bridge{
}
