/*
 * Holds the app, user, device and widget values passed to tasks such as RegisterTask, along with
 * survey-queue state. The constructor sets the queue fields to defaults. Given an activity, it
 * fills the device fields from DeviceUtil, sets sdkVersion to "16" and platform to "0", and copies
 * the widget options. With a null activity those fields keep Java defaults of null, false or 0,
 * and appKey is not stored either. getCachedSurveys reads cachedSurveys under queueLock.
 */
package app.example;

import android.app.Activity;
import android.graphics.Point;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SurveyParams {

    // survey properties

    public String publisherKey;
    public String userId;
    public String sessionId;
    public String locale;
    public String adKey;
    public JSONObject extraData;
    private String nonce;
    public JSONArray surveyList;
    public boolean sandbox;
    public JSONArray cachedSurveys;

    // survey queue

    public Object queueLock;
    public JSONArray answers;
    public JSONArray pendingAnswers;

    // device params

    public String referrer;
    /**
     * A boxed Boolean: true when built with an activity and null otherwise, so unboxing it then
     * throws NullPointerException.
     */
    public Boolean autoShow;
    public String appKey;
    public String deviceId;
    public String sdkVersion;
    public String osVersion;
    public String manufacturer;
    public String model;
    public String platform;
    public int dpi;
    public String advertisingId;
    public String carrier;
    public String networkType;
    public String packageName;
    public String appVersion;
    public String language;
    public String timezone;
    public String country;
    public String connection;
    public String orientation;
    public String rootStatus;
    public String installSource;
    public JSONObject deviceJson;
    public String batteryLevel;
    public String storageInfo;
    public Point screenSize;
    public String bootTime;
    public String fontScale;
    public String buildId;
    public boolean tablet;
    public boolean hideIndicator;
    public String surveyService;

    // widget info

    public boolean closeOnBack;
    public boolean closeOnTouch;
    public IndicatorPosition position;
    public int indicatorPadding;

    public SurveyParams(Activity activity, final String appKey, boolean closeOnBack, IndicatorPosition indicatorPosition, int indicatorPadding, boolean closeOnTouch) {
        sandbox = false;
        answers = null;
        pendingAnswers = null;
        nonce = null;
        // Created before the activity check, so getCachedSurveys never locks on null, even when no
        // activity was given.
        queueLock = new Object();

        // Every assignment below, including appKey and the widget options, is skipped when
        // activity is null.
        if (activity != null) {
            referrer = null;
            autoShow = true;

            // set default device params

            this.appKey = appKey;
            deviceId = DeviceUtil.getDeviceId(activity);
            // Fixed values rather than values read from the device.
            sdkVersion = "16";
            osVersion = DeviceUtil.getOsVersion();
            manufacturer = DeviceUtil.getManufacturer(activity);
            model = DeviceUtil.getModel(activity);
            platform = "0";
            dpi = DeviceUtil.getDpi(activity);
            advertisingId = DeviceUtil.getAdvertisingId();
            carrier = DeviceUtil.getCarrier();
            networkType = DeviceUtil.getNetworkType();
            packageName = DeviceUtil.getPackageName(activity);
            appVersion = DeviceUtil.getAppVersion(activity);
            language = DeviceUtil.getLanguage(activity);
            timezone = DeviceUtil.getTimezone(activity);
            country = DeviceUtil.getCountry(activity);
            connection = DeviceUtil.getConnection(activity);
            orientation = DeviceUtil.getOrientation(activity);
            rootStatus = DeviceUtil.getRootStatus(activity);
            installSource = DeviceUtil.getInstallSource(activity);
            deviceJson = DeviceUtil.getDeviceJson(activity);
            batteryLevel = DeviceUtil.getBatteryLevel(activity);
            storageInfo = DeviceUtil.getStorageInfo(activity);
            screenSize = DeviceUtil.getScreenSize(activity);
            bootTime = DeviceUtil.getBootTime();
            fontScale = DeviceUtil.getFontScale();
            buildId = DeviceUtil.getBuildId();

            // set default widget params

            this.closeOnBack = closeOnBack;
            this.closeOnTouch = closeOnTouch;
            position = indicatorPosition;
            this.indicatorPadding = indicatorPadding;

            tablet = DeviceUtil.isTablet(activity);
        }
    }

    public final String getScreenHeight() {
        // For example, a screen size of (1080, 1920) gives "1920", and a null size gives
        // "unknown".
        return (screenSize != null) ? String.valueOf(screenSize.y) : "unknown";
    }

    public final String getScreenWidth() {
        // For example, a screen size of (1080, 1920) gives "1080", and a null size gives
        // "unknown".
        return (screenSize != null) ? String.valueOf(screenSize.x) : "unknown";
    }

    public final JSONArray getCachedSurveys() {
        synchronized (queueLock) {
            // Returns the array itself without a copy, so changes a caller makes to it after
            // return happen outside the lock.
            return cachedSurveys;
        }
    }
}
