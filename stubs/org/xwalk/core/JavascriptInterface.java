/*
 * Stand-in for Crosswalk (org.xwalk.core), a web renderer that is not rebuilt here: a plain
 * stand-in that lets XWalkViewEngine and BridgeManager run, with only what they call.
 */
package org.xwalk.core;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method the page may call on an object given to addJavascriptInterface.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface JavascriptInterface {
}
