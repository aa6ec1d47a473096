package com.lanrivo;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest { 
    public static final class permission {
        /**
         * Permission name built from the application package and used for JPush messages.
         */
        public static final String JPUSH_MESSAGE="com.lanrivo.permission.JPUSH_MESSAGE";
    }
}
