/*
 * Shares the advertising ID through one static field, which stays null until the lookup fills it.
 */
package com.cocos.game;

public class DeviceInfo {
    public static String gAdId;
}
