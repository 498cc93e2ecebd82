package com.velrizo.sdk.common;

/**
 * Result codes the GHome layer answers with, and their messages.
 */
public final class Constants {

    /** The back end could not be reached. */
    public static final int ERROR_NETWORK = -10869606;
    /** The back end's answer is not JSON. */
    public static final int ERROR_RESPONSE = -10869607;

    private Constants() {
    }

    public static String getErrorMsg(int code) {
        switch (code) {
            case 1:
                return "账号已退出";
            case -100:
                return "用户取消登录";
            case ERROR_NETWORK:
                return "网络请求失败";
            case ERROR_RESPONSE:
                return "服务器返回数据错误";
            case -10869612:
                return "扩展参数错误";
            case -10869613:
                return "不支持的扩展指令";
            default:
                return "未知错误";
        }
    }
}
