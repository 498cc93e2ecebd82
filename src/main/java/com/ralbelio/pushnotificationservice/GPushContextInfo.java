/*
 * Carries an app's package, class, app id and version across the binder as a Parcelable. The
 * parcel constructor reads the four strings in the exact order writeToParcel writes them; if the
 * two orders differ, the fields arrive swapped.
 */
package com.ralbelio.pushnotificationservice;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * . The app that a call to the push service is made for, sent through IGPushService.
 */
public class GPushContextInfo implements Parcelable {
    public String m_strPackageName;
    public String m_strClassName;
    public String m_strAppID;
    public String m_strAppVersion;

    public GPushContextInfo() {
    }

    protected GPushContextInfo(Parcel in) {
        m_strPackageName = in.readString();
        m_strClassName = in.readString();
        m_strAppID = in.readString();
        m_strAppVersion = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(m_strPackageName);
        dest.writeString(m_strClassName);
        dest.writeString(m_strAppID);
        dest.writeString(m_strAppVersion);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcel looks up this public static field by name to rebuild instances on the receiving side.
     */
    public static final Creator<GPushContextInfo> CREATOR = new Creator<GPushContextInfo>() {
        @Override
        public GPushContextInfo createFromParcel(Parcel in) {
            return new GPushContextInfo(in);
        }

        @Override
        public GPushContextInfo[] newArray(int size) {
            return new GPushContextInfo[size];
        }
    };
}
