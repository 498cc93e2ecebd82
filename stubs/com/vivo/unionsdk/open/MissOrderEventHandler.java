// Stand-in for vivo's union SDK (sign-in and billing), which no registry serves.
// Receives the missed orders VivoUnionSDK.queryMissOrderResult hands out.
package com.vivo.unionsdk.open;

import java.util.List;

public interface MissOrderEventHandler {
    void process(List<OrderResultInfo> orderResultInfos);
}
