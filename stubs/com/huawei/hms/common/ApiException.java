// Stand-in for the Huawei HMS SDK (com.huawei.hms.common): the failure HmsInstanceId.getToken reports.
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
