/*
 * Holds a free-or-paid user type in one static field, which is null until assigned.
 */
package com.draranor.noice_reducer.utilities;

public class Constant {

    public enum Type{
        FREE, PAID
    }

    public static Type userType;
}
