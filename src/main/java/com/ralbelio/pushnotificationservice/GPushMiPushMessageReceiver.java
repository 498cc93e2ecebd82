/*
 * Receives Mi Push callbacks for registration results, notification arrivals, notification clicks
 * and pass-through messages. Every message event is packed into an intent aimed at the push
 * service package and started as a service through notifyMessage. A click first goes through
 * handleNotificationClicked, which launches an activity chosen by the "openType" extra, and only
 * then reports the click. The only state shared across callbacks is mRegId, which both command
 * callbacks write.
 */
package com.ralbelio.pushnotificationservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.Serializable;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class GPushMiPushMessageReceiver extends PushMessageReceiver {

    /**
     * Set only when a "register" command returns result code 0; holds the first command argument,
     * or null when there are no arguments.
     */
    private String mRegId;

    /**
     * Clears the selector and strips read, write, persistable and prefix URI grant flags from an
     * intent parsed from message text before it is started.
     */
    private static void restrictParsedIntent(Intent intent) {
        intent.setSelector(null);
        int grantFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;
        // The AND with the complement keeps every other flag, so a flag such as
        // FLAG_ACTIVITY_NEW_TASK set in the parsed URI survives.
        intent.setFlags(intent.getFlags() & ~grantFlags);
    }

    /**
     * Returns without action on a null context, a null message, null or empty extras, or an
     * "openType" that is not an integer.
     */
    private void handleNotificationClicked(Context _context, MiPushMessage _miPushMessage) {
        if (_context == null) {
            return;
        }
        if (_miPushMessage == null) {
            return;
        }
        Map<String, String> targetExtra = _miPushMessage.getExtra();
        if (targetExtra == null) {
            return;
        }
        if (targetExtra.isEmpty()) {
            return;
        }
        int nOpenType;
        try {
            // Integer.parseInt(null) also throws NumberFormatException, so a missing "openType"
            // key returns here. Values other than 0, 1 and 2 leave intent null and end at the null
            // check below.
            nOpenType = Integer.parseInt(targetExtra.get("openType"));
        } catch (NumberFormatException e) {
            return;
        }
        Intent intent = null;
        // openType 0 launches this app's main activity, whose class name GPushBaseUtility resolves
        // from the package name.
        if (0 == nOpenType) {
            intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            String strMainActivityName = GPushBaseUtility.getMainActivityName(_context, _context.getPackageName());
            ComponentName cn = new ComponentName(_context.getPackageName(), strMainActivityName);
            intent.setComponent(cn);
        } else if (1 == nOpenType) {
            // openType 1 opens the "url" extra; a null or empty url returns.
            String strTargetUrl = targetExtra.get("url");
            if ((null != strTargetUrl) && (!TextUtils.isEmpty(strTargetUrl))) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_DEFAULT);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                // A bare http URI is a probe used only to list the installed activities that can
                // handle web links.
                Uri content_url = Uri.parse("http://");
                browserIntent.setDataAndType(content_url, null);
                PackageManager packageManager = _context.getPackageManager();
                List<ResolveInfo> resolveinfoList = packageManager.queryIntentActivities(browserIntent, PackageManager.GET_INTENT_FILTERS);
                Iterator<ResolveInfo> result_iter = resolveinfoList.iterator();
                boolean bIsHasBrowser = false;
                ActivityInfo defaultBroswer = null;
                // Prefer the stock browser when it is installed
                while (result_iter.hasNext()) {
                    ResolveInfo info = result_iter.next();
                    ActivityInfo activityInfo = info.activityInfo;
                    // Both the package and the class must match, ignoring case; when no activity
                    // matches, normal intent resolution picks the target.
                    if (activityInfo.packageName.equalsIgnoreCase("com.android.browser") && activityInfo.name.equalsIgnoreCase("com.android.browser.BrowserActivity")) {
                        bIsHasBrowser = true;
                        defaultBroswer = activityInfo;
                        break;
                    }
                }
                try {
                    intent = Intent.parseUri(strTargetUrl, 0);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // The component is cleared so that the target is either the stock browser
                    // class set below or whatever normal resolution picks.
                    intent.setComponent(null);
                    restrictParsedIntent(intent);
                    if (bIsHasBrowser && (null != defaultBroswer)) {
                        intent.setClassName(defaultBroswer.packageName, defaultBroswer.name);
                    }
                } catch (URISyntaxException e) {
                    e.printStackTrace();
                }
            } else {
                return;
            }
        } else if (2 == nOpenType) {
            try {
                // openType 2 parses the "pkgContent" extra as an intent URI; unlike openType 1 it
                // sets no browser category and does not clear the component.
                String strTargetPkg = targetExtra.get("pkgContent");
                if ((null != strTargetPkg) && (!TextUtils.isEmpty(strTargetPkg))) {
                    intent = Intent.parseUri(strTargetPkg, 0);
                    restrictParsedIntent(intent);
                } else {
                    return;
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        if (null == intent) {
            return;
        }
        // Needed because the activity is started from a receiver context rather than from an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Failures such as no matching activity are swallowed, so the click is still reported
            // afterwards.
            _context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Sends one event to the push service. msg_id stays -1 unless a message id can be read from
     * the message.
     */
    private void notifyMessage(Context _context, MiPushMessage _miPushMessage, String msgType, String msgState) {
        if (_context == null) {
            return;
        }

        Intent intent = new Intent("com.ralbelio.pushnotificationservice.IGPushService");
        String strPackageName = GPushInterface.getPushServicePackageName(_context);
        intent.setPackage(strPackageName);
        intent.putExtra("package_name", _context.getPackageName());
        intent.putExtra("msg_state", msgState);
        intent.putExtra("msg_type", msgType);
        int gpush_msg_id = -1;
        // For a notification, the id comes from the extras. For example, a value of "42" under
        // GPUSH_MSG_ID_PARAM gives msg_id 42, while a missing or empty value leaves -1.
        if (msgType.equalsIgnoreCase("notification_msg")) {
            Map<String, String> targetExtra = _miPushMessage.getExtra();
            if ((null != targetExtra) && (!targetExtra.isEmpty())) {
                if (targetExtra.containsKey(GPushInterface.GPUSH_MSG_ID_PARAM)) {
                    String strTmpMsgId = targetExtra.get(GPushInterface.GPUSH_MSG_ID_PARAM);
                    if ((null != strTmpMsgId) && (!TextUtils.isEmpty(strTmpMsgId))) {
                        gpush_msg_id = Integer.parseInt(strTmpMsgId);
                    }
                }
            }
            if (targetExtra != null && !targetExtra.isEmpty()) {
                intent.putExtra("msg_extra", (Serializable) targetExtra);
            }
            // The Mi notify id is passed along as notification_id.
            int nCurMiNotifyId = _miPushMessage.getNotifyId();
            intent.putExtra("notification_id", nCurMiNotifyId);
        } else {
            // For a pass-through message, the raw content string is sent as msg_extra, and the
            // common handler parses that content to get the message id.
            String content = _miPushMessage.getContent();
            gpush_msg_id = GPushVendorPushCommonLogicalHandler.parsePassThroughMsg(content).m_nMsgID;
            intent.putExtra("msg_extra", content);
        }
        intent.putExtra("msg_id", gpush_msg_id);
        intent.putExtra("msg_source", "from_mi_push");
        StringBuilder sbMsg = new StringBuilder();
        sbMsg.append("mi push notify message. package name is: ");
        sbMsg.append(_context.getPackageName());
        sbMsg.append(", type is: ");
        sbMsg.append(msgType);
        sbMsg.append(", mi msg id is:");
        sbMsg.append(_miPushMessage.getMessageId());
        sbMsg.append(", gpush_msg_id is: ");
        sbMsg.append(gpush_msg_id);
        GPushBaseUtility.doPushServiceLogger(sbMsg.toString());
        // From API 26 onward, startForegroundService is used instead of startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            _context.startForegroundService(intent);
        } else {
            _context.startService(intent);
        }
    }

    /**
     * Records the reg id on a successful register command but does not forward it to
     * GPushInterface; only onReceiveRegisterResult does that.
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        super.onCommandResult(context, message);

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // Takes the first argument, or null when the list is null or empty.
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        if ("register".equals(command)) {
            long resultCode = message.getResultCode();
            if (resultCode == 0L) {
                mRegId = cmdArg1;
            }
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        super.onNotificationMessageArrived(context, message);
        // Logs the notification description, then reports the arrival.
        GPushBaseUtility.doPushServiceLogger("mi push message arrived, msg id is: " + message.getMessageId() + ", msg contents is: " + message.getDescription());
        notifyMessage(context, message, "notification_msg", "msg_received");
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        super.onNotificationMessageClicked(context, message);
        GPushBaseUtility.doPushServiceLogger("mi push message clicked, msg id is: " + message.getMessageId());
        // The activity launch runs before the click report, so the service is told of the click
        // after the target has been started, or after a launch attempt that failed silently.
        handleNotificationClicked(context, message);
        notifyMessage(context, message, "notification_msg", "msg_clicked");
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        super.onReceivePassThroughMessage(context, message);
        GPushBaseUtility.doPushServiceLogger("mi push message arrived, msg id is: " + message.getMessageId() + ", msg contents is: " + message.getContent());
        // This check runs after logging, so a null context still produces a log line but no
        // service start.
        if (context == null) {
            return;
        }
        notifyMessage(context, message, "transparent_transmission_msg", "msg_received");
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        super.onReceiveRegisterResult(context, message);

        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);

        if ("register".equals(command)) {
            long resultCode = message.getResultCode();
            if (resultCode == 0L) {
                mRegId = cmdArg1;
                // Hands the new reg id to GPushInterface before logging it.
                GPushInterface.recievedMiPushRegisterResult(mRegId);
                GPushBaseUtility.doPushServiceLogger("mi push register completed, the reg id is: " + mRegId);
            }
        }
    }
}
