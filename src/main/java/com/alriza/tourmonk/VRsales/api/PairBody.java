/*
 * Holds the pairing code and player id that getSession posts as its request body, and can be
 * passed between Android components as a Parcelable.
 */
package com.alriza.tourmonk.VRsales.api;

import android.os.Parcel;
import android.os.Parcelable;

public class PairBody implements Parcelable {
    String pairing_code;
    String os_player_id;

    public String getPairing_code() {
        return pairing_code;
    }

    public void setPairing_code(String pairing_code) {
        this.pairing_code = pairing_code;
    }

    public String getOs_player_id() {
        return os_player_id;
    }

    public void setOs_player_id(String os_player_id) {
        this.os_player_id = os_player_id;
    }

    public PairBody() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the Parcel constructor, pairing code first
        // and then player id, or the two fields come back swapped.
        dest.writeString(this.pairing_code);
        dest.writeString(this.os_player_id);
    }

    protected PairBody(Parcel in) {
        this.pairing_code = in.readString();
        this.os_player_id = in.readString();
    }

    /**
     * Android uses CREATOR to rebuild instances from a Parcel, and newArray only allocates an
     * array of nulls.
     */
    public static final Parcelable.Creator<PairBody> CREATOR = new Parcelable.Creator<PairBody>() {
        @Override
        public PairBody createFromParcel(Parcel source) {
            return new PairBody(source);
        }

        @Override
        public PairBody[] newArray(int size) {
            return new PairBody[size];
        }
    };
}
