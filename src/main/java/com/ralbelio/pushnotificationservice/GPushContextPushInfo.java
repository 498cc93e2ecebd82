package com.ralbelio.pushnotificationservice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * . One app's push record: who it is, its push rules and the notifications it shows.
 */
public class GPushContextPushInfo {
    public String m_strAppID;
    public String m_strPackageName;
    public String m_strClassName;
    public String m_strAppVersion;

    public List<Integer> m_listNotificationIDs = new ArrayList<Integer>();   //shown notifications, oldest first
    public boolean m_bIsPushStoped = false;

    public String m_strAlias;
    public Set<String> m_setTags = new HashSet<String>();
    public String m_complexTagsJsonArray;

    public Set<Integer> m_setPushDays = new HashSet<Integer>();   //0 Sunday .. 6 Saturday, empty for every day
    public int m_nPushStartHour = 0;
    public int m_nPushEndHour = 23;
    public int m_nMaxReservedNotifications = 0;   //0 keeps all

    public int m_nSlienceTimeStartHour = 0;
    public int m_nSlienceTimeStartMinute = 0;
    public int m_nSlienceTimeEndHour = 0;
    public int m_nSlienceTimeEndMinute = 0;

    public GPushBasicNotificationBuilder m_basicBuilder;
    public Map<Integer, GPushCustomNotificationBuilder> m_mapCustomBuilder = new HashMap<Integer, GPushCustomNotificationBuilder>();

    public Map<String, String> m_mapVendorPushsParams = new HashMap<String, String>();   //the vendor push keys and reg id the app registered with
}
