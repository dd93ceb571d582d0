package com.beldedor.analytics.device.info;

/**
 * The connectivity monitor under the name the analytics start uses; one instance serves both.
 */
public class DeviceInfoManager extends com.beldedor.analytics.network.monitor.DeviceInfoManager {
    private DeviceInfoManager() {
    }
}
