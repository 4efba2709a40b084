/*
 * Plain static holder with no logic. Fields are assigned elsewhere and read wherever needed, so
 * every reader sees the last value written in this process, and each field except device_type is
 * null until something sets it.
 */
package com.jedi.cabbagesdk.base;

/**
 * Process-wide state of the aggregator SDK: manifest meta-data and device fields, read by the
 * request builders in CabbageClientParams.
 */
public class CabbageSDKAPP {
    public static String appKey;
    public static String gameID;
    public static String packageName;
    public static String packageId;
    public static String signMd5;
    public static String thirdChannelID;
    public static String thirdChannelFlag;
    public static String is_show_debug_ui;
    /**
     * The only field with a preset value.
     */
    public static String device_type = "android";
    public static String device_num;
    public static String device_os;
    public static String device_system;
    public static String device_factory;
    public static String device_screen;
    public static String net_work;
    public static String imei;
    public static String mac;
    public static String ip;
    public static String serial;
    public static String androidID;
    public static String uuid;
    public static String oaid;
    public static String vaid;
    public static String aaid;
    public static String sPromoter;
    public static String sChannel;
}
