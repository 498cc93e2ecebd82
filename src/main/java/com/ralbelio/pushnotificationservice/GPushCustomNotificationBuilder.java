package com.ralbelio.pushnotificationservice;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * . A notification style on the app's own layout. Each id is a resource id of the app, -1 for none.
 */
public class GPushCustomNotificationBuilder implements Parcelable {
    int m_nLayoutID;
    int m_nLayoutIconID;
    int m_nLayoutTitleID;
    int m_nLayoutTextID;
    int m_nLargeIconID;
    int m_nSoundID;

    /**
     * . Creates the builder.
     *
     * @param nLayoutID the layout
     * @param nLayoutIconID the ImageView id in the layout
     * @param nLayoutTitleID the TextView id of the title
     * @param nLayoutTextID the TextView id of the text
     * @param nLargeIconID the drawable shown in the layout
     * @param nSoundID the raw sound
     */
    public GPushCustomNotificationBuilder(int nLayoutID, int nLayoutIconID, int nLayoutTitleID, int nLayoutTextID,
                                          int nLargeIconID, int nSoundID) {
        m_nLayoutID = nLayoutID;
        m_nLayoutIconID = nLayoutIconID;
        m_nLayoutTitleID = nLayoutTitleID;
        m_nLayoutTextID = nLayoutTextID;
        m_nLargeIconID = nLargeIconID;
        m_nSoundID = nSoundID;
    }

    protected GPushCustomNotificationBuilder(Parcel in) {
        this(in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt(), in.readInt());
    }

    /**
     * . Puts the values that GPushNotificationReceiver reads into the notification intent.
     *
     * @param intent
     * @return 无返回
     */
    void putExtras(Intent intent) {
        intent.putExtra("layout_id", m_nLayoutID);
        intent.putExtra("layout_icon_id", m_nLayoutIconID);
        intent.putExtra("layout_title_id", m_nLayoutTitleID);
        intent.putExtra("layout_text_id", m_nLayoutTextID);
        intent.putExtra("large_icon_id", m_nLargeIconID);
        intent.putExtra("sound_id", m_nSoundID);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(m_nLayoutID);
        dest.writeInt(m_nLayoutIconID);
        dest.writeInt(m_nLayoutTitleID);
        dest.writeInt(m_nLayoutTextID);
        dest.writeInt(m_nLargeIconID);
        dest.writeInt(m_nSoundID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GPushCustomNotificationBuilder> CREATOR = new Creator<GPushCustomNotificationBuilder>() {
        @Override
        public GPushCustomNotificationBuilder createFromParcel(Parcel in) {
            return new GPushCustomNotificationBuilder(in);
        }

        @Override
        public GPushCustomNotificationBuilder[] newArray(int size) {
            return new GPushCustomNotificationBuilder[size];
        }
    };
}
