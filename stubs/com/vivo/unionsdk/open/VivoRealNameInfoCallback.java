// Stand-in for vivo's union SDK (sign-in and billing), which no registry serves.
// The answer of VivoUnionSDK.getRealNameInfo.
package com.vivo.unionsdk.open;

public interface VivoRealNameInfoCallback {
    void onGetRealNameInfoSucc(boolean isRealNameUser, int age);

    void onGetRealNameInfoFailed();
}
