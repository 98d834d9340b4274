/*
 * Groups three public constant id strings in one class with no methods, so callers can use them by
 * name.
 */
package com.zalderia.wallpaper.util;

/**
 * Device ids that receive test ads.
 */
public class TestDevices {

    public static final String firstDeviceId = "0A1B2C3D4E5F60718293A4B5C6D7E8F9";
    public static final String secondDeviceId = "1F2E3D4C5B6A79880796A5B4C3D2E1F0";
    public static final String thirdDeviceId = "ABCDEF0123456789ABCDEF0123456789";
}
