/*
 * Holds the C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.dalmevex.valvarel;

public final class Manifest
{
    public static final class permission
    {
        public static final String C2D_MESSAGE = "com.dalmevex.valvarel.permission.C2D_MESSAGE";
    }
}
