package com.ralbelio.pushnotificationservice;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * . The app's basic notification style: defaults, flags and status bar icon.
 */
public class GPushBasicNotificationBuilder implements Parcelable {
    int m_nNotificationDefaults = 0;
    int m_nNotificationFlags = -1;
    int m_nStatusBarIcon = -1;

    public GPushBasicNotificationBuilder() {
    }

    protected GPushBasicNotificationBuilder(Parcel in) {
        m_nNotificationDefaults = in.readInt();
        m_nNotificationFlags = in.readInt();
        m_nStatusBarIcon = in.readInt();
    }

    /**
     * . Sets the notification defaults, as Notification.DEFAULT_*.
     *
     * @param nDefaults
     * @return 无返回
     */
    public void setNotificationDefaults(int nDefaults) {
        m_nNotificationDefaults = nDefaults;
    }

    /**
     * . Sets the notification flags, as Notification.FLAG_*.
     *
     * @param nFlags
     * @return 无返回
     */
    public void setNotificationFlags(int nFlags) {
        m_nNotificationFlags = nFlags;
    }

    /**
     * . Sets the drawable id of the status bar icon.
     *
     * @param nIconID
     * @return 无返回
     */
    public void setStatusbarIcon(int nIconID) {
        m_nStatusBarIcon = nIconID;
    }

    /**
     * . Puts the values that GPushNotificationReceiver reads into the notification intent.
     *
     * @param intent
     * @return 无返回
     */
    void putExtras(Intent intent) {
        intent.putExtra("notification_defaults", m_nNotificationDefaults);
        intent.putExtra("notification_flags", m_nNotificationFlags);
        intent.putExtra("status_bar_icon_id", m_nStatusBarIcon);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(m_nNotificationDefaults);
        dest.writeInt(m_nNotificationFlags);
        dest.writeInt(m_nStatusBarIcon);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GPushBasicNotificationBuilder> CREATOR = new Creator<GPushBasicNotificationBuilder>() {
        @Override
        public GPushBasicNotificationBuilder createFromParcel(Parcel in) {
            return new GPushBasicNotificationBuilder(in);
        }

        @Override
        public GPushBasicNotificationBuilder[] newArray(int size) {
            return new GPushBasicNotificationBuilder[size];
        }
    };
}
