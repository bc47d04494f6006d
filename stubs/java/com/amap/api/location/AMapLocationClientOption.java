package com.amap.api.location;

/**
 * Stand-in for AMap's AMapLocationClientOption: how often fixes come, whether only once, and
 * whether mock fixes count. What only AMap's own service can honour is taken and left unused.
 */
public class AMapLocationClientOption {
    public enum AMapLocationMode {
        Hight_Accuracy
    }

    long interval = 2000;
    boolean once;
    boolean mock = true;

    /** High accuracy: every enabled platform provider is asked. */
    public void setLocationMode(AMapLocationMode mode) {
    }

    /** The stand-in gives no addresses. */
    public void setNeedAddress(boolean need) {
    }

    public void setOnceLocation(boolean once) {
        this.once = once;
    }

    /** The platform scans Wi-Fi as it sees fit. */
    public void setWifiActiveScan(boolean scan) {
    }

    public void setMockEnable(boolean enable) {
        mock = enable;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }
}
