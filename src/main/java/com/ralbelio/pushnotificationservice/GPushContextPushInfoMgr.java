/*
 * Holds one GPushContextPushInfo per app id in an insertion-ordered map, each also saved in
 * SharedPreferences as a JSON string keyed by app id. Setters go through obtainPushInfo, which
 * creates a record on demand, change its fields and then save; readers and prepareNotification use
 * getPushInfo and do nothing for unknown apps. A context from init or laodAppPushInfos is needed
 * before anything is saved or cancelled. Every public method is synchronized on the manager, and
 * the private helpers are only called from them, so the map and the id lists change under one
 * lock.
 */
package com.ralbelio.pushnotificationservice;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * . The push service's records of its registered apps, one GPushContextPushInfo per app id, kept in the service's
 * SharedPreferences. It applies each app's push rules when a notification is to be shown.
 */
public class GPushContextPushInfoMgr {
    /**
     * Each key is an app id; each value is the JSON text that toJson builds.
     */
    private static final String PREFS_NAME = "gpush_context_push_infos";

    /**
     * Null until init or laodAppPushInfos; while null, save and cancelNotification do nothing and
     * removeContext leaves the saved entry.
     */
    private Context m_context;
    /**
     * Insertion order decides which app removeNotificationID picks when several share a package.
     */
    private final Map<String, GPushContextPushInfo> m_mapPushInfos = new LinkedHashMap<String, GPushContextPushInfo>();

    /**
     * . Sets the service context the records are saved in.
     *
     * @param context
     * @return 无返回
     */
    public synchronized void init(Context context) {
        // Only sets the context; saved records are read in by laodAppPushInfos.
        m_context = context;
    }

    /**
     * . Registers an app without vendor push, or updates the registered app's identity; its push settings stay.
     *
     * @param contextInfo
     * @return 无返回
     */
    public void addContext(GPushContextInfo contextInfo) {
        addContext(contextInfo, null);
    }

    /**
     * . Registers an app with the vendor push parameters it was started with (keys and reg id).
     *
     * @param contextInfo
     * @param vendorPushsParams
     * @return 无返回
     */
    public synchronized void addContext(GPushContextInfo contextInfo, Map vendorPushsParams) {
        // Null when the app id is null or empty, so nothing is registered.
        GPushContextPushInfo pushInfo = obtainPushInfo(contextInfo);
        if (null == pushInfo) {
            return;
        }

        pushInfo.m_strPackageName = contextInfo.m_strPackageName;
        pushInfo.m_strClassName = contextInfo.m_strClassName;
        pushInfo.m_strAppVersion = contextInfo.m_strAppVersion;
        // The vendor parameters are replaced as a whole, so a call with null drops those from an
        // earlier registration; String.valueOf turns a null key or value into "null".
        pushInfo.m_mapVendorPushsParams.clear();
        if (null != vendorPushsParams) {
            for (Object entry : vendorPushsParams.entrySet()) {
                Map.Entry mapEntry = (Map.Entry) entry;
                pushInfo.m_mapVendorPushsParams.put(String.valueOf(mapEntry.getKey()), String.valueOf(mapEntry.getValue()));
            }
        }

        save(pushInfo);
        GPushBaseUtility.doPushServiceLogger("app registered: " + pushInfo.m_strAppID + ", package: " + pushInfo.m_strPackageName);
    }

    /**
     * . Gets a registered app.
     *
     * @param strAppID
     * @return 应用信息，未注册返回null
     */
    public synchronized GPushContextInfo getContextInfo(String strAppID) {
        // A new object is returned, so changing it leaves the record as it is.
        GPushContextPushInfo pushInfo = getPushInfo(strAppID);
        if (null == pushInfo) {
            return null;
        }

        GPushContextInfo contextInfo = new GPushContextInfo();
        contextInfo.m_strAppID = pushInfo.m_strAppID;
        contextInfo.m_strPackageName = pushInfo.m_strPackageName;
        contextInfo.m_strClassName = pushInfo.m_strClassName;
        contextInfo.m_strAppVersion = pushInfo.m_strAppVersion;
        return contextInfo;
    }

    /**
     * . Forgets a registered app and its saved record.
     *
     * @param strAppID
     * @return 无返回
     */
    public synchronized void removeContext(String strAppID) {
        // An unknown or null id returns here, before the saved preference is touched.
        if (null == strAppID || null == m_mapPushInfos.remove(strAppID)) {
            return;
        }

        if (null != m_context) {
            m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().remove(strAppID).apply();
        }
    }

    /**
     * . Loads the records saved before (by an earlier run of the service).
     *
     * @param context
     * @return 所有已注册应用的记录
     */
    public synchronized List<GPushContextPushInfo> laodAppPushInfos(Context context) {
        // An earlier init keeps its context; the given one is only used when none is set.
        if (null == m_context) {
            m_context = context;
        }

        Map<String, ?> mapSaved = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getAll();
        for (Map.Entry<String, ?> entry : mapSaved.entrySet()) {
            // Records already in memory win over saved ones, so a second load does not undo
            // changes; non-string values are skipped.
            if (m_mapPushInfos.containsKey(entry.getKey()) || !(entry.getValue() instanceof String)) {
                continue;
            }

            try {
                // fromJson throws JSONException when a required key is missing; that app is logged
                // and skipped, and the others still load.
                m_mapPushInfos.put(entry.getKey(), fromJson(entry.getKey(), new JSONObject((String) entry.getValue())));
            } catch (JSONException e) {
                GPushBaseUtility.doPushServiceLogger("bad saved push info of app " + entry.getKey() + ": " + e.getMessage());
            }
        }

        // A new list, but it holds the live records, so changes to them change the manager's
        // state.
        return new ArrayList<GPushContextPushInfo>(m_mapPushInfos.values());
    }

    /**
     * . Cancels all the app's shown notifications and forgets them.
     *
     * @param contextInfo
     * @return 无返回
     */
    public synchronized void clearAllNotifications(GPushContextInfo contextInfo) {
        GPushContextPushInfo pushInfo = getPushInfo(contextInfo);
        if (null == pushInfo) {
            return;
        }

        // Cancelled one by one before the list is emptied; the save then stores an empty id list.
        for (Integer nNotificationID : pushInfo.m_listNotificationIDs) {
            cancelNotification(nNotificationID);
        }
        pushInfo.m_listNotificationIDs.clear();
        save(pushInfo);
    }

    /**
     * . Cancels one of the app's shown notifications and forgets it.
     *
     * @param contextInfo
     * @param nNotificationID
     * @return 无返回
     */
    public synchronized void clearNotificationById(GPushContextInfo contextInfo, int nNotificationID) {
        GPushContextPushInfo pushInfo = getPushInfo(contextInfo);
        if (null == pushInfo) {
            return;
        }

        // Cancelled even when the id is not in the list.
        cancelNotification(nNotificationID);
        // Integer.valueOf makes this remove by value; remove(5) with an int would remove the
        // element at index 5.
        pushInfo.m_listNotificationIDs.remove(Integer.valueOf(nNotificationID));
        save(pushInfo);
    }

    public synchronized boolean isPushStopped(GPushContextInfo contextInfo) {
        GPushContextPushInfo pushInfo = getPushInfo(contextInfo);
        // An unknown app counts as not stopped.
        return null != pushInfo && pushInfo.m_bIsPushStoped;
    }

    /**
     * . Sets the silence time, which may cross midnight; all zeros for none.
     *
     * @return 无返回
     */
    public synchronized void setSilenceTime(GPushContextInfo contextInfo, int nStartHour, int nStartMinute, int nEndHour, int nEndMinute) {
        // Creates the record if needed; the hours and minutes are stored without range checks.
        GPushContextPushInfo pushInfo = obtainPushInfo(contextInfo);
        if (null != pushInfo) {
            pushInfo.m_nSlienceTimeStartHour = nStartHour;
            pushInfo.m_nSlienceTimeStartMinute = nStartMinute;
            pushInfo.m_nSlienceTimeEndHour = nEndHour;
            pushInfo.m_nSlienceTimeEndMinute = nEndMinute;
            save(pushInfo);
        }
    }

    public synchronized void stopPush(GPushContextInfo contextInfo) {
        // Like every setter, this creates the app's record when it does not exist yet.
        setPushStopped(contextInfo, true);
    }

    public synchronized void resumePush(GPushContextInfo contextInfo) {
        setPushStopped(contextInfo, false);
    }

    public synchronized void setBasicNotificationBuilder(GPushContextInfo contextInfo, GPushBasicNotificationBuilder basicBuilder) {
        GPushContextPushInfo pushInfo = obtainPushInfo(contextInfo);
        if (null != pushInfo) {
            pushInfo.m_basicBuilder = basicBuilder;
            save(pushInfo);
        }
    }

    /**
     * . Registers a custom builder under an id that messages name; a null builder removes it.
     *
     * @return 无返回
     */
    public synchronized void setCustomNotificationBuilder(GPushContextInfo contextInfo, int nID, GPushCustomNotificationBuilder customBuilder) {
        GPushContextPushInfo pushInfo = obtainPushInfo(contextInfo);
        if (null != pushInfo) {
            if (null == customBuilder) {
                pushInfo.m_mapCustomBuilder.remove(nID);
            } else {
                // Replaces any builder already under nID.
                pushInfo.m_mapCustomBuilder.put(nID, customBuilder);
            }
            save(pushInfo);
        }
    }

    /**
     * . Sets how many of the latest notifications stay shown; 0 keeps all.
     *
     * @return 无返回
     */
    public synchronized void setLatestNotificationNumber(GPushContextInfo contextInfo, int nNumber) {
        GPushContextPushInfo pushInfo = obtainPushInfo(contextInfo);
        if (null != pushInfo) {
            // Negative numbers become 0, which keeps all, e.g. -3 keeps all.
            pushInfo.m_nMaxReservedNotifications = Math.max(0, nNumber);
            save(pushInfo);
        }
    }

    /**
     * . Sets the push days (0 Sunday .. 6 Saturday, empty for every day) and hours [start, end].
     *
     * @return 无返回
     */
    public synchronized void setPushTime(GPushContextInfo contextInfo, Set<Integer> setDays, int nStartHour, int nEndHour) {
        GPushContextPushInfo pushInfo = obtainPushInfo(contextInfo);
        if (null != pushInfo) {
            // Copied, so later changes to the caller's set do not reach the record; null gives the
            // every-day empty set.
            pushInfo.m_setPushDays = (null == setDays) ? new HashSet<Integer>() : new HashSet<Integer>(setDays);
            pushInfo.m_nPushStartHour = nStartHour;
            pushInfo.m_nPushEndHour = nEndHour;
            save(pushInfo);
        }
    }

    /**
     * . Sets the alias and the tags as the binder gets them: null leaves a value as it is, empty clears it.
     *
     * @return 无返回
     */
    public synchronized void setAliasAndTags(GPushContextInfo contextInfo, String strAlias, List<String> listTags) {
        GPushContextPushInfo pushInfo = obtainPushInfo(contextInfo);
        if (null == pushInfo) {
            return;
        }

        if (null != strAlias) {
            // An empty string clears the alias to null.
            pushInfo.m_strAlias = strAlias.isEmpty() ? null : strAlias;
        }
        if (null != listTags) {
            // The tag set is replaced, not merged; an empty list leaves no tags and duplicates
            // collapse.
            pushInfo.m_setTags = new HashSet<String>(listTags);
        }
        save(pushInfo);
    }

    /**
     * . Sets the complex tags (a JSON array): null leaves them as they are, empty clears them.
     *
     * @return 无返回
     */
    public synchronized void setComplexTags(GPushContextInfo contextInfo, String strJsonTags) {
        GPushContextPushInfo pushInfo = obtainPushInfo(contextInfo);
        if (null != pushInfo && null != strJsonTags) {
            pushInfo.m_complexTagsJsonArray = strJsonTags.isEmpty() ? null : strJsonTags;
            save(pushInfo);
        }
    }

    /** For the MQTT link: the record of a registered app, or null. */
    public synchronized GPushContextPushInfo getPushInfo(String strAppID) {
        return (null == strAppID) ? null : m_mapPushInfos.get(strAppID);
    }

    /**
     * For the MQTT link, at delivery. Returns false when nothing may be shown now (push stopped, outside the push
     * days and hours, inside the silence time). Otherwise puts into the intent the builder's extras (the custom
     * builder registered under nBuilderID if there is one, else the basic builder if set), a new
     * "notification_id" (kept in m_listNotificationIDs and saved) and, past the latest number, the oldest id as
     * "should_remove_notification_id" (dropped from the list), and returns true.
     */
    public synchronized boolean prepareNotification(String strAppID, int nBuilderID, Intent intent) {
        GPushContextPushInfo pushInfo = getPushInfo(strAppID);
        if (null == pushInfo || null == intent) {
            return false;
        }

        // Calendar.getInstance uses the device's default time zone, so the rules apply in local
        // time.
        Calendar now = Calendar.getInstance();
        // Checked in this order: stopped, then day and hour window, then silence; any one blocks
        // the notification and nothing is changed.
        if (pushInfo.m_bIsPushStoped || !isInPushTime(pushInfo, now) || isInSilenceTime(pushInfo, now)) {
            GPushBaseUtility.doPushServiceLogger("notification of app " + strAppID + " is not shown now by its push rules.");
            return false;
        }

        // A custom builder under nBuilderID wins over the basic one; with neither, no builder
        // extras are put.
        GPushCustomNotificationBuilder customBuilder = pushInfo.m_mapCustomBuilder.get(nBuilderID);
        if (null != customBuilder) {
            customBuilder.putExtras(intent);
        } else if (null != pushInfo.m_basicBuilder) {
            pushInfo.m_basicBuilder.putExtras(intent);
        }

        // Ids go up in steps of 2 and persist across runs.
        int nNotificationID = GPushBaseUtility.generateUniqueNotificationID(m_context);
        intent.putExtra("notification_id", nNotificationID);
        pushInfo.m_listNotificationIDs.add(nNotificationID);

        // With a limit of 3 and ids [10000, 10002, 10004], adding 10006 makes 4 entries, so 10000
        // is sent as "should_remove_notification_id" and the list becomes [10002, 10004, 10006].
        if (pushInfo.m_nMaxReservedNotifications > 0 && pushInfo.m_listNotificationIDs.size() > pushInfo.m_nMaxReservedNotifications) {
            // remove(0) takes the element at index 0; the cast unboxes the removed Integer for the
            // int extra.
            intent.putExtra("should_remove_notification_id", (int) pushInfo.m_listNotificationIDs.remove(0));
        }

        // Saved so a restarted service still knows which ids are shown.
        save(pushInfo);
        return true;
    }

    /** For the MQTT link, on click or cancel: drops the id from the app of that package; returns its app id or null. */
    public synchronized String removeNotificationID(String strPackageName, int nNotificationID) {
        GPushContextPushInfo appOfPackage = null;
        for (GPushContextPushInfo pushInfo : m_mapPushInfos.values()) {
            // A null package matches no app, so the result is null.
            if (null == strPackageName || !strPackageName.equals(pushInfo.m_strPackageName)) {
                continue;
            }

            // The first app of that package whose list held the id is the one returned.
            if (pushInfo.m_listNotificationIDs.remove(Integer.valueOf(nNotificationID))) {
                save(pushInfo);
                return pushInfo.m_strAppID;
            }
            if (null == appOfPackage) {
                appOfPackage = pushInfo;
            }
        }

        // When no list held the id, the first app of that package in map order is returned.
        return (null == appOfPackage) ? null : appOfPackage.m_strAppID;
    }

    private GPushContextPushInfo getPushInfo(GPushContextInfo contextInfo) {
        return (null == contextInfo) ? null : getPushInfo(contextInfo.m_strAppID);
    }

    // the app's record; a setter may reach the service before the app's register intent, so it creates the record
    private GPushContextPushInfo obtainPushInfo(GPushContextInfo contextInfo) {
        // A null or empty app id yields null, so every setter then does nothing.
        if (null == contextInfo || null == contextInfo.m_strAppID || contextInfo.m_strAppID.isEmpty()) {
            return null;
        }

        GPushContextPushInfo pushInfo = m_mapPushInfos.get(contextInfo.m_strAppID);
        if (null == pushInfo) {
            // A new record starts with the GPushContextPushInfo defaults: every day, hours 0 to
            // 23, no silence time, all notifications kept.
            pushInfo = new GPushContextPushInfo();
            pushInfo.m_strAppID = contextInfo.m_strAppID;
            pushInfo.m_strPackageName = contextInfo.m_strPackageName;
            pushInfo.m_strClassName = contextInfo.m_strClassName;
            pushInfo.m_strAppVersion = contextInfo.m_strAppVersion;
            // Only put in memory here; each caller saves after setting its fields.
            m_mapPushInfos.put(pushInfo.m_strAppID, pushInfo);
        }

        return pushInfo;
    }

    private void setPushStopped(GPushContextInfo contextInfo, boolean bIsStopped) {
        GPushContextPushInfo pushInfo = obtainPushInfo(contextInfo);
        if (null != pushInfo) {
            pushInfo.m_bIsPushStoped = bIsStopped;
            save(pushInfo);
        }
    }

    private void cancelNotification(int nNotificationID) {
        NotificationManager notificationManager = (null == m_context) ? null
                : (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null != notificationManager) {
            notificationManager.cancel(nNotificationID);
        }
    }

    private static boolean isInPushTime(GPushContextPushInfo pushInfo, Calendar now) {
        // DAY_OF_WEEK runs 1 (Sunday) to 7 (Saturday); subtracting SUNDAY gives 0 to 6, matching
        // m_setPushDays.
        int nDay = now.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;   //0 Sunday .. 6 Saturday
        if (!pushInfo.m_setPushDays.isEmpty() && !pushInfo.m_setPushDays.contains(nDay)) {
            return false;
        }

        int nHour = now.get(Calendar.HOUR_OF_DAY);
        // Both ends are inclusive: with 9 to 21, 21:59 is inside. With 22 to 6 the window crosses
        // midnight: 23 and 3 are inside, 12 is not.
        if (pushInfo.m_nPushStartHour <= pushInfo.m_nPushEndHour) {
            return nHour >= pushInfo.m_nPushStartHour && nHour <= pushInfo.m_nPushEndHour;
        }
        return nHour >= pushInfo.m_nPushStartHour || nHour <= pushInfo.m_nPushEndHour;   //crosses midnight
    }

    private static boolean isInSilenceTime(GPushContextPushInfo pushInfo, Calendar now) {
        int nStart = pushInfo.m_nSlienceTimeStartHour * 60 + pushInfo.m_nSlienceTimeStartMinute;
        int nEnd = pushInfo.m_nSlienceTimeEndHour * 60 + pushInfo.m_nSlienceTimeEndMinute;
        // All zeros means no silence time, so a window from 00:00 to 00:00 cannot be set.
        if (0 == nStart && 0 == nEnd) {
            return false;
        }

        int nNow = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (nStart <= nEnd) {
            // Start inclusive, end exclusive. For 22:30 to 7:00, nStart is 1350 and nEnd 420: at
            // 23:00 (1380) it is silent, at 7:00 (420) it is not.
            return nNow >= nStart && nNow < nEnd;
        }
        return nNow >= nStart || nNow < nEnd;   //crosses midnight
    }

    private void save(GPushContextPushInfo pushInfo) {
        // Without a context the change stays only in memory.
        if (null == m_context) {
            return;
        }

        try {
            // apply() writes in the background; the in-memory record stays the source the manager
            // reads.
            m_context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                    .putString(pushInfo.m_strAppID, toJson(pushInfo).toString()).apply();
        } catch (JSONException e) {
            GPushBaseUtility.doPushServiceLogger("save push info of app " + pushInfo.m_strAppID + " failed: " + e.getMessage());
        }
    }

    /**
     * Array layouts fromJson relies on: push_hours [start, end]; silence_time [start hour, start
     * minute, end hour, end minute]; basic_builder [defaults, flags, icon]; each custom builder
     * six ints in the constructor's argument order.
     */
    private static JSONObject toJson(GPushContextPushInfo pushInfo) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("package_name", pushInfo.m_strPackageName);
        json.put("class_name", pushInfo.m_strClassName);
        json.put("app_version", pushInfo.m_strAppVersion);
        json.put("notification_ids", new JSONArray(pushInfo.m_listNotificationIDs));
        json.put("push_stopped", pushInfo.m_bIsPushStoped);
        // org.json drops a key whose value is null, so a null alias or complex_tags is simply
        // absent.
        json.put("alias", pushInfo.m_strAlias);
        json.put("tags", new JSONArray(pushInfo.m_setTags));
        json.put("complex_tags", pushInfo.m_complexTagsJsonArray);
        json.put("push_days", new JSONArray(pushInfo.m_setPushDays));
        json.put("push_hours", new JSONArray().put(pushInfo.m_nPushStartHour).put(pushInfo.m_nPushEndHour));
        json.put("max_reserved", pushInfo.m_nMaxReservedNotifications);
        json.put("silence_time", new JSONArray().put(pushInfo.m_nSlienceTimeStartHour).put(pushInfo.m_nSlienceTimeStartMinute)
                .put(pushInfo.m_nSlienceTimeEndHour).put(pushInfo.m_nSlienceTimeEndMinute));

        GPushBasicNotificationBuilder basicBuilder = pushInfo.m_basicBuilder;
        // Left out when null; fromJson reads it with optJSONArray.
        if (null != basicBuilder) {
            json.put("basic_builder", new JSONArray().put(basicBuilder.m_nNotificationDefaults)
                    .put(basicBuilder.m_nNotificationFlags).put(basicBuilder.m_nStatusBarIcon));
        }

        JSONObject customBuilders = new JSONObject();
        for (Map.Entry<Integer, GPushCustomNotificationBuilder> entry : pushInfo.m_mapCustomBuilder.entrySet()) {
            GPushCustomNotificationBuilder builder = entry.getValue();
            // JSON keys must be strings, so the builder id is stored as text and parsed back with
            // Integer.parseInt.
            customBuilders.put(String.valueOf(entry.getKey()), new JSONArray().put(builder.m_nLayoutID).put(builder.m_nLayoutIconID)
                    .put(builder.m_nLayoutTitleID).put(builder.m_nLayoutTextID).put(builder.m_nLargeIconID).put(builder.m_nSoundID));
        }
        json.put("custom_builders", customBuilders);
        json.put("vendor_pushs_params", new JSONObject(pushInfo.m_mapVendorPushsParams));
        return json;
    }

    private static GPushContextPushInfo fromJson(String strAppID, JSONObject json) throws JSONException {
        GPushContextPushInfo pushInfo = new GPushContextPushInfo();
        pushInfo.m_strAppID = strAppID;
        // optString with a null fallback keeps a missing value null rather than "".
        pushInfo.m_strPackageName = json.optString("package_name", null);
        pushInfo.m_strClassName = json.optString("class_name", null);
        pushInfo.m_strAppVersion = json.optString("app_version", null);
        // The required keys are read with the get methods, which throw JSONException when the key
        // is missing; laodAppPushInfos catches it.
        JSONArray ids = json.getJSONArray("notification_ids");
        for (int i = 0; i < ids.length(); ++i) {
            pushInfo.m_listNotificationIDs.add(ids.getInt(i));
        }
        pushInfo.m_bIsPushStoped = json.getBoolean("push_stopped");
        pushInfo.m_strAlias = json.optString("alias", null);
        JSONArray tags = json.getJSONArray("tags");
        for (int i = 0; i < tags.length(); ++i) {
            pushInfo.m_setTags.add(tags.getString(i));
        }
        pushInfo.m_complexTagsJsonArray = json.optString("complex_tags", null);
        JSONArray days = json.getJSONArray("push_days");
        for (int i = 0; i < days.length(); ++i) {
            pushInfo.m_setPushDays.add(days.getInt(i));
        }
        JSONArray hours = json.getJSONArray("push_hours");
        pushInfo.m_nPushStartHour = hours.getInt(0);
        pushInfo.m_nPushEndHour = hours.getInt(1);
        pushInfo.m_nMaxReservedNotifications = json.getInt("max_reserved");
        JSONArray silence = json.getJSONArray("silence_time");
        pushInfo.m_nSlienceTimeStartHour = silence.getInt(0);
        pushInfo.m_nSlienceTimeStartMinute = silence.getInt(1);
        pushInfo.m_nSlienceTimeEndHour = silence.getInt(2);
        pushInfo.m_nSlienceTimeEndMinute = silence.getInt(3);

        JSONArray basic = json.optJSONArray("basic_builder");
        if (null != basic) {
            pushInfo.m_basicBuilder = new GPushBasicNotificationBuilder();
            pushInfo.m_basicBuilder.setNotificationDefaults(basic.getInt(0));
            pushInfo.m_basicBuilder.setNotificationFlags(basic.getInt(1));
            pushInfo.m_basicBuilder.setStatusbarIcon(basic.getInt(2));
        }

        JSONObject customBuilders = json.getJSONObject("custom_builders");
        Iterator<String> keys = customBuilders.keys();
        while (keys.hasNext()) {
            String strKey = keys.next();
            JSONArray b = customBuilders.getJSONArray(strKey);
            // The six ints are passed back in the order toJson wrote them.
            pushInfo.m_mapCustomBuilder.put(Integer.parseInt(strKey), new GPushCustomNotificationBuilder(
                    b.getInt(0), b.getInt(1), b.getInt(2), b.getInt(3), b.getInt(4), b.getInt(5)));
        }

        JSONObject vendorParams = json.getJSONObject("vendor_pushs_params");
        Iterator<String> vendorKeys = vendorParams.keys();
        while (vendorKeys.hasNext()) {
            String strKey = vendorKeys.next();
            // Values come back as strings, as addContext stored them.
            pushInfo.m_mapVendorPushsParams.put(strKey, vendorParams.getString(strKey));
        }
        return pushInfo;
    }
}
