/* Stand-in for the ad SDK's init listener (the SDK is not served here); only what PermissionActivity calls. */
package com.xiaomi.ad.mediation.internal.config;

public interface IMediationConfigInitListener {
    void onSuccess();

    void onFailed(int code);
}
