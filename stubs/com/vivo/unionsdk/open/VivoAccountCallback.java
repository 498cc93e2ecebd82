// Stand-in for vivo's union SDK (sign-in and billing), which no registry serves.
// The account events VivoUnionSDK.login and a vivo-side logout deliver.
package com.vivo.unionsdk.open;

public interface VivoAccountCallback {
    void onVivoAccountLogin(String name, String openId, String authToken);

    void onVivoAccountLogout(int resultCode);

    void onVivoAccountLoginCancel();
}
