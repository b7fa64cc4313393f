package app.example;

/*** Cached android id, empty until it is first read.*/
public final class DeviceIds {
    public static String androidId = "";
}
