// Stand-in for vivo's union SDK (sign-in and billing), which no registry serves.
// Settings handed to initSdk; the stand-in reads none of them.
package com.vivo.unionsdk.open;

public class VivoConfigInfo {
    private boolean passPrivacy;

    public void setPassPrivacy(boolean passPrivacy) {
        this.passPrivacy = passPrivacy;
    }
}
