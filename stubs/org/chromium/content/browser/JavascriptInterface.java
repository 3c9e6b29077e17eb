/*
 * Stand-in for Chromium's content layer (org.chromium.content.browser), part of the Crosswalk
 * renderer that is not rebuilt here: only the annotation this project uses.
 */
package org.chromium.content.browser;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
