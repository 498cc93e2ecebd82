package com.ralbelio.pushnotificationservice;

import com.ralbelio.pushnotificationservice.GPushContextInfo;
import com.ralbelio.pushnotificationservice.GPushBasicNotificationBuilder;
import com.ralbelio.pushnotificationservice.GPushCustomNotificationBuilder;

interface IGPushService {
    void clearAllNotifications(in GPushContextInfo contextInfo);
    void clearNotificationById(in GPushContextInfo contextInfo, int nMsgID);
    boolean isPushStopped(in GPushContextInfo contextInfo);
    void setSilenceTime(in GPushContextInfo contextInfo, int nStartHour, int nStartMinute, int nEndHour, int nEndMinute);
    void stopPush(in GPushContextInfo contextInfo);
    void resumePush(in GPushContextInfo contextInfo);
    void setBasicNotificationBuilder(in GPushContextInfo contextInfo, in GPushBasicNotificationBuilder basicBuilder);
    void setCustomNotificationBuilder(in GPushContextInfo contextInfo, int nID, in GPushCustomNotificationBuilder customBuilder);
    void setLatestNotificationNumber(in GPushContextInfo contextInfo, int nNumber);
    void setPushTime(in GPushContextInfo contextInfo, in List<String> days, int startHour, int endHour);
    void setAliasAndTags(in GPushContextInfo contextInfo, String strAlias, in List<String> tags);
    void setComplexTags(in GPushContextInfo contextInfo, String strJsonTags);
    void unregisterApp(String strAppID);
}
