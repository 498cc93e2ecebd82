// Stand-in for vivo's union SDK (sign-in and billing), which no registry serves.
// The answer of VivoUnionSDK.payV2: 0 paid, -1 cancelled, -100 unknown, others not paid.
package com.vivo.unionsdk.open;

public interface VivoPayCallback {
    void onVivoPayResult(int code, OrderResultInfo info);
}
