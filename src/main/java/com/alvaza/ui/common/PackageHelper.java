/*
 * Finds a class by trying a short class name under each configured package prefix in turn and
 * caches the first hit. It also keeps the server address and a menu flag as static settings.
 */
package com.alvaza.ui.common;

import android.content.Context;

import com.alvaza.ui.BuildConfig;

import java.util.HashMap;

public class PackageHelper
{
    private static String[] mPackageNames = BuildConfig.PACKAGE_ARRAY;
    private static String mServerAddress = "http://203.0.113.10:52001/";
    private static boolean mUseMenu = true;
    private static HashMap<String,Class<?>> mActvieClass = new HashMap<String, Class<?>>();

    public static boolean isUseMenu()
    {
        return mUseMenu;
    }

    public static void setUseMenu(boolean mUseMenu)
    {
        PackageHelper.mUseMenu = mUseMenu;
    }

    public static String getServerAddress()
    {
        return mServerAddress;
    }

    public static void setServerAddress(String mServerAddress)
    {
        PackageHelper.mServerAddress = mServerAddress;
    }

    /**
     * A null array is ignored; classes already cached stay cached after the prefixes change.
     */
    public static void setPackageNames(String[] names)
    {
        if(names != null)
        {
            mPackageNames = names;
        }
    }

    /**
     * Tries mPackageNames[position]+baseClassName and moves one prefix on after each
     * ClassNotFoundException: with prefixes a. and b. and the name Main, it tries a.Main, then
     * b.Main. A hit is cached under the short name and returned on later calls whatever position
     * is passed. Running out of prefixes returns null and caches nothing, so the search is
     * repeated next time.
     */
    public static Class<?> getActiveClass(Context context , String baseClassName, int position)
    {
        if(mActvieClass != null && mActvieClass.containsKey(baseClassName))
        {
            return mActvieClass.get(baseClassName);
        }
        if(position >= mPackageNames.length)
        {
            return null;
        }
        try
        {
            Class<?> clazz = Class.forName(mPackageNames[position]+baseClassName);
            mActvieClass.put(baseClassName, clazz);
            return clazz;
        }
        catch (ClassNotFoundException e)
        {
            return getActiveClass(context, baseClassName, (position+1));
        }
    }
}
