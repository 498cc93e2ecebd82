/*
 * Builds and shows a local notification from a push broadcast whose extras describe it, but only
 * when the extra package name matches the app that receives it. onReceive makes a
 * Notification.Builder, on a per-package channel where the OS and target SDK need one. The helpers
 * then fill it in a fixed order: icon ids, a receipt broadcast back to the push service, content
 * from a custom layout or plain title and text, sound, and click and dismiss PendingIntents aimed
 * at the push service. Missing extras fall back to -1 or 0, which means default behaviour. The
 * notification is shown under the extra notification_id, after an older one is optionally
 * cancelled.
 */
package com.ralbelio.pushnotificationservice;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.Iterator;
import java.util.List;

public class GPushNotificationReceiver extends BroadcastReceiver {

    /**
     * Reports receipt to the push service package through a broadcast. It copies real_intent,
     * msg_id and notification_id from the incoming intent and tags the broadcast with type
     * "notification_received". A missing id is passed on as -1. With a null context nothing is
     * sent.
     */
    private void notifyNotificationMonitor(Context context, Intent intent, String appPackName){
        if(context != null) {
            //通知推送通知已被用户接收
            Intent extra_intent = new Intent("android.intent.action.GPushNotificationMonitorReceiver");

            int msgId = intent.getIntExtra("msg_id", -1);
            Intent real_intent = intent.getParcelableExtra("real_intent");
            extra_intent.setPackage(GPushInterface.getPushServicePackageName(context));
            extra_intent.putExtra("real_intent", real_intent);
            extra_intent.putExtra("package_name", appPackName);
            extra_intent.putExtra("msg_id", msgId);
            extra_intent.putExtra("notification_id", intent.getIntExtra("notification_id", -1));
            extra_intent.putExtra("type", "notification_received");
            GPushBaseUtility.doPushServiceLogger("notifyNotificationMonitor , notification received! ");
            context.sendBroadcast(extra_intent);
        }
    }

    /**
     * Returns the id to use for the large icon and, as a side effect, sets the small icon. The
     * start is the icon of the installed package whose name matches appPackName, ignoring case, or
     * 0 if none matches. A valid status_bar_icon_id drawable replaces it for the small icon, and a
     * valid large_icon_id replaces the result. Example: app icon 100, status bar icon 200 valid,
     * large icon absent: the small icon is 200 and 200 is returned. Null arguments return 0 and
     * set no icon.
     */
    private int setNotificationIcon(Notification.Builder builder, Context context, Intent intent, String appPackName) {
        if(null == builder || null == context || null == intent){
            return 0;
        }

        int iIconId = 0;

        List<PackageInfo> pInfo = context.getPackageManager().getInstalledPackages(0);
        Iterator<PackageInfo>  itPackInfo = pInfo.iterator() ;

        // Linear scan over every installed package; the first case-insensitive match wins.
        while( itPackInfo.hasNext()) {
            PackageInfo aInfo = itPackInfo.next();
            String aName = aInfo.applicationInfo.packageName;
            if(aName.equalsIgnoreCase(appPackName)){
                iIconId = aInfo.applicationInfo.icon;
                break;
            }
        }

        int iUseDefaultIcon = iIconId;
        int iStatusBarIcon = intent.getIntExtra("status_bar_icon_id", -1);

        GPushBaseUtility.doPushServiceLogger("current statusbar icon id is:"+iStatusBarIcon);

        // The extra is used only if it names a drawable in this app's resources, so a stale or
        // foreign id cannot replace the app icon.
        if(-1 != iStatusBarIcon && GPushBaseUtility.isIdInResources(context, "drawable", iStatusBarIcon))
        {
            iUseDefaultIcon = iStatusBarIcon;
        }

        GPushBaseUtility.doPushServiceLogger("final statusbar icon id is:"+iUseDefaultIcon);
        builder.setSmallIcon(iUseDefaultIcon);

        int iLargeIcon = intent.getIntExtra("large_icon_id", -1);
        GPushBaseUtility.doPushServiceLogger("current large icon id is:"+iLargeIcon);

        // This reuses iUseDefaultIcon, so without a valid large icon the caller gets the small
        // icon chosen above.
        if(-1 != iLargeIcon  && GPushBaseUtility.isIdInResources(context, "drawable", iLargeIcon))
        {
            iUseDefaultIcon = iLargeIcon;
        }

        GPushBaseUtility.doPushServiceLogger("final large icon id is:" + iUseDefaultIcon);

        return iUseDefaultIcon;
    }


    /**
     * Attaches two PendingIntents that start the push service: one on click, with type "click" and
     * the original real_intent, and one on dismiss, with type "cancel" and no real_intent. Both
     * carry msg_id, package_name and notification_id, so the service can tell which message was
     * acted on.
     */
    private void setNotificationIntent(Notification.Builder builder, Context context, Intent intent, String appPackName){
        if(null == builder || null == context || null == intent){
            return;
        }
        Intent click_intent;
        Intent cancel_intent;
        int msgId = intent.getIntExtra("msg_id", -1);

        int iNotificationId = intent.getIntExtra("notification_id", -1);
        Intent real_intent = intent.getParcelableExtra("real_intent");

        //点击通知时使用的intent
        click_intent = new Intent("com.ralbelio.pushnotificationservice.IGPushService");
        click_intent.setPackage(GPushInterface.getPushServicePackageName(context));

        click_intent.putExtra("real_intent", real_intent);
        click_intent.putExtra("package_name", appPackName);
        click_intent.putExtra("msg_id", msgId);
        click_intent.putExtra("notification_id", iNotificationId);

        click_intent.putExtra("type", "click");

        // The request code is the notification id. Intent matching ignores extras, so request
        // codes are what tell apart PendingIntents of different notifications that share this
        // action and package. FLAG_UPDATE_CURRENT then refreshes the extras of a reused one.
        PendingIntent piNotification = PendingIntent.getService(context, iNotificationId, click_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setContentIntent(piNotification);

        //取消通知时使用的intent
        cancel_intent = new Intent("com.ralbelio.pushnotificationservice.IGPushService");
        cancel_intent.setPackage(GPushInterface.getPushServicePackageName(context));

        cancel_intent.putExtra("msg_id", msgId);
        cancel_intent.putExtra("package_name", appPackName);
        cancel_intent.putExtra("notification_id", iNotificationId);

        cancel_intent.putExtra("type", "cancel");

        // Request code id+1 keeps the dismiss PendingIntent apart from this notification's click
        // PendingIntent, which has the same action and package.
        PendingIntent piDelete = PendingIntent.getService(context, iNotificationId+1, cancel_intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setDeleteIntent(piDelete);



    }


    /**
     * Uses the app's custom layout only when all four layout extras are given and each resolves to
     * a layout or id resource. Otherwise it falls back to the standard title and text. In the
     * custom layout, the icon id from setNotificationIcon is turned into a bitmap for the image
     * view.
     */
    private void setNotificationRemoteViews(Notification.Builder builder, Context context, Intent intent, int iIconId, String appPackName){
        if(null == builder || null == intent){
            return;
        }

        int iLayoutId = intent.getIntExtra("layout_id", -1);
        int iLayoutIconId = intent.getIntExtra("layout_icon_id", -1);
        int iLayoutTitleId = intent.getIntExtra("layout_title_id", -1);
        int iLayoutTextId = intent.getIntExtra("layout_text_id", -1);

        String strTitle = intent.getStringExtra("notification_title");
        String strContent = intent.getStringExtra("notification_contents");

        if(-1 != iLayoutId && -1 != iLayoutIconId && -1 != iLayoutTitleId && -1 != iLayoutTextId) {
            if(    GPushBaseUtility.isIdInResources(context, "layout", iLayoutId)
                    && GPushBaseUtility.isIdInResources(context, "id", iLayoutIconId)
                    && GPushBaseUtility.isIdInResources(context, "id", iLayoutTitleId)
                    && GPushBaseUtility.isIdInResources(context, "id", iLayoutTextId)){
                RemoteViews remoteViews = new RemoteViews(appPackName, iLayoutId);

                remoteViews.setTextViewText(iLayoutTitleId, strTitle);
                remoteViews.setTextViewText(iLayoutTextId, strContent);
                // 0 means no icon was found, so the image view is left as the layout defines it.
                if(iIconId != 0){
                    Drawable drawable = context.getResources().getDrawable(iIconId);
                    Bitmap bitmap = null;
                    if (drawable instanceof BitmapDrawable) {
                        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                        bitmap = bitmapDrawable.getBitmap();
                    } else if (drawable instanceof NinePatchDrawable) {
                        // A nine-patch has no backing bitmap, so it is drawn into a new one at its
                        // intrinsic size. ARGB_8888 keeps transparency, and RGB_565 is enough when
                        // the drawable is opaque. Drawable types other than these two leave bitmap
                        // null, and no image is set.
                        bitmap = Bitmap.createBitmap(
                                drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight(),
                                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                                        : Bitmap.Config.RGB_565);
                        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                        drawable.draw(new Canvas(bitmap));
                    }

                    if(null != bitmap){
                        remoteViews.setImageViewBitmap(iLayoutIconId, bitmap);
                    }
                }

                builder.setContent(remoteViews);
            }else{
                builder.setContentTitle(strTitle);
                builder.setContentText(strContent);
            }

        }else{
            builder.setContentTitle(strTitle);
            builder.setContentText(strContent);
        }

    }

    private boolean setNotificationSound(Notification.Builder builder, Context context, Intent intent, String appPackName){
        if(null == builder ||  null == intent){
            return true;
        }

        int customSoundId = intent.getIntExtra("sound_id", -1);

        if(-1 != customSoundId){
            if( !GPushBaseUtility.isIdInResources(context, "raw", customSoundId))
            {
                return false;
            }

            builder.setSound(Uri.parse("android.resource://" + appPackName+ "/" + customSoundId));
        }
        return true;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast can reach any app that registers this receiver. The package_name extra
        // picks the single app that should post the notification.
        String appPackName = intent.getStringExtra("package_name");
        String currentPackName = context.getPackageName();
        GPushBaseUtility.doPushServiceLogger("into GPushNotificationReceiver onReceive.the notification package name is: " + appPackName
        + " current package name is: " + currentPackName);
        // 根据intent的包名信息判别目前receiver是否本app是否接收推送通知，不是则直接退出
        if (appPackName == null || !appPackName.equalsIgnoreCase(currentPackName)) {
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        android.app.Notification.Builder builder;

        int iAndroidVersion = Build.VERSION.SDK_INT;
        // 获取应用的targetsdkversion
        int iTargetSdkVersion = context.getApplicationInfo().targetSdkVersion;
        GPushBaseUtility.doPushServiceLogger("android os ver: " + iAndroidVersion + " target ver: " + iTargetSdkVersion);
        // 8.0 & target sdk 26以上处理推送通知
        if (iAndroidVersion >= Build.VERSION_CODES.O && iTargetSdkVersion >= Build.VERSION_CODES.O) {
            String channelName = "GPUSH_" + appPackName;
            // One channel per package, with the package name as its id. It is created with high
            // importance only if it does not exist yet, so later settings on the device are kept.
            String chID = appPackName;
            if (notificationManager.getNotificationChannel(chID) == null) {
                NotificationChannel channel = new NotificationChannel(chID, channelName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
                GPushBaseUtility.doPushServiceLogger("create gpush notification channel, id: " + chID);
            }
            GPushBaseUtility.doPushServiceLogger("received notification with channel: "+ chID);
            builder = new Notification.Builder(context, chID);
        } else {
            builder = new Notification.Builder(context);
        }

        // This must run before setNotificationRemoteViews, which uses the returned icon id for the
        // custom layout image.
        int iIconId = setNotificationIcon(builder, context, intent, appPackName);

        //通知推送通知已被用户接收
        notifyNotificationMonitor(context, intent, appPackName);

        //set content
        setNotificationRemoteViews(builder, context, intent, iIconId, appPackName);

        // auto_cancel of -1 (missing) or 1 turns on auto-cancel. Any other value, such as 0,
        // leaves it off.
        boolean bSetSoundOK = setNotificationSound(builder, context, intent, appPackName);
        //设置点击后的行为

        int iAutoCancel = intent.getIntExtra("auto_cancel", -1);
        //set auto cancel when clicked
        if( (-1 == iAutoCancel) || (1 == iAutoCancel) ){
            builder.setAutoCancel(true);
        }

        setNotificationIntent(builder, context, intent, appPackName);

        // Extra defaults bitmask; 0 when absent. A failed custom sound adds DEFAULT_SOUND so the
        // notification is not silent.
        int iNotificationDefaults = intent.getIntExtra("notification_defaults", 0);

        if(false == bSetSoundOK){
            iNotificationDefaults |= Notification.DEFAULT_SOUND;
        }

        builder.setDefaults(iNotificationDefaults);
        Notification notification = builder.build();


        // Lets a push replace an earlier notification with a different id by cancelling that one
        // first.
        int iRemoveNotificationId = intent.getIntExtra("should_remove_notification_id", -1);
        if(-1 != iRemoveNotificationId){
            notificationManager.cancel(iRemoveNotificationId);
        }

        int iNotificationFlags = intent.getIntExtra("notification_flags", -1);
        if(-1 != iNotificationFlags){
            // Assigning the flags replaces every flag the builder set, including FLAG_AUTO_CANCEL
            // from setAutoCancel, so it is added again under the same auto_cancel rule.
            notification.flags = iNotificationFlags;

            if( (-1 == iAutoCancel) || (1 == iAutoCancel) ){
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
            }
        }
        int iNotificationId = intent.getIntExtra("notification_id", -1);
        // A missing notification_id posts under -1, so such notifications replace each other.
        notificationManager.notify(iNotificationId, notification);
        GPushBaseUtility.doPushServiceLogger("show notification succeed, " + "the notification id is: "+iNotificationId);

    }
}
