// Stand-in for vivo's union SDK (sign-in and billing), which no registry serves.
// The answer of VivoUnionSDK.exit.
package com.vivo.unionsdk.open;

public interface VivoExitCallback {
    void onExitCancel();

    void onExitConfirm();
}
