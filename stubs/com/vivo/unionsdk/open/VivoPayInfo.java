// Stand-in for vivo's union SDK (sign-in and billing), which no registry serves.
// An order for VivoUnionSDK.payV2; the stand-in keeps the fields it and the tests read.
package com.vivo.unionsdk.open;

/**
 * Builder fills one shared instance that build returns, keeping only the order number, amount and
 * signature; the app id, product, user id and notify URL setters drop their argument.
 */
public class VivoPayInfo {
    private String cpOrderNo;
    private String orderAmount;
    private String vivoSignature;

    public String getCpOrderNo() {
        return cpOrderNo;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getVivoSignature() {
        return vivoSignature;
    }

    public static class Builder {
        private final VivoPayInfo info = new VivoPayInfo();

        public Builder setCpOrderNo(String cpOrderNo) {
            info.cpOrderNo = cpOrderNo;
            return this;
        }

        public Builder setOrderAmount(String orderAmount) {
            info.orderAmount = orderAmount;
            return this;
        }

        public Builder setVivoSignature(String vivoSignature) {
            info.vivoSignature = vivoSignature;
            return this;
        }

        // Not read here.
        public Builder setAppId(String appId) {
            return this;
        }

        public Builder setProductDesc(String productDesc) {
            return this;
        }

        public Builder setProductName(String productName) {
            return this;
        }

        public Builder setExtUid(String extUid) {
            return this;
        }

        public Builder setNotifyUrl(String notifyUrl) {
            return this;
        }

        public VivoPayInfo build() {
            return info;
        }
    }
}
