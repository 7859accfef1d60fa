// Stand-in for com.nguyenhoanglam.imagepicker.model.Image (the ImagePicker library), which the
// package registry this build uses does not serve (see README.md). One picked picture file.
package com.nguyenhoanglam.imagepicker.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A picture chosen in ImagePickerActivity: the absolute path of its file. Parcelable because it
 * travels back in the result Intent.
 */
public class Image implements Parcelable {
    private final String mPath;

    public Image(String path) {
        mPath = path;
    }

    protected Image(Parcel in) {
        mPath = in.readString();
    }

    public String getPath() {
        return mPath;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mPath);
    }

    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            return new Image(in);
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };
}
