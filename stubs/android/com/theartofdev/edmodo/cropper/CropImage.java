/*
 * Stand-in for CropImage of the Android image cropper library (com.theartofdev.edmodo.cropper).
 * Why a stand-in: no package registry reachable here serves that library. Only what the project
 * calls is here: activity() with the builder setters it uses, getActivityResult(Intent), and the
 * request/result codes. The work is done by CropImageActivity (picker, centre crop, JPEG file).
 */
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

public final class CropImage {

    /** Request code of the crop activity started by {@link ActivityBuilder#start(Activity)}. */
    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    /** Result code the crop activity finishes with when the picked image could not be cropped. */
    public static final int CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE = 204;

    static final String CROP_IMAGE_EXTRA_OPTIONS = "CROP_IMAGE_EXTRA_OPTIONS";
    static final String CROP_IMAGE_EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    /** Starts building the options of a crop activity. */
    public static ActivityBuilder activity() {
        return new ActivityBuilder();
    }

    /** The result the crop activity put in its result intent, or null if there is none. */
    public static ActivityResult getActivityResult(Intent data) {
        return data != null ? (ActivityResult) data.getParcelableExtra(CROP_IMAGE_EXTRA_RESULT) : null;
    }

    /** Options of one crop, set through the builder and read by CropImageActivity. */
    static final class Options implements Parcelable {
        int activityMenuIconColor = Color.WHITE;
        boolean fixAspectRatio;
        int aspectRatioX = 1;
        int aspectRatioY = 1;
        int minCropResultWidth;
        int minCropResultHeight;
        CharSequence activityTitle = "";

        Options() {
        }

        private Options(Parcel in) {
            activityMenuIconColor = in.readInt();
            fixAspectRatio = in.readInt() != 0;
            aspectRatioX = in.readInt();
            aspectRatioY = in.readInt();
            minCropResultWidth = in.readInt();
            minCropResultHeight = in.readInt();
            activityTitle = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(activityMenuIconColor);
            dest.writeInt(fixAspectRatio ? 1 : 0);
            dest.writeInt(aspectRatioX);
            dest.writeInt(aspectRatioY);
            dest.writeInt(minCropResultWidth);
            dest.writeInt(minCropResultHeight);
            dest.writeString(activityTitle != null ? activityTitle.toString() : null);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<Options> CREATOR = new Creator<Options>() {
            @Override
            public Options createFromParcel(Parcel in) {
                return new Options(in);
            }

            @Override
            public Options[] newArray(int size) {
                return new Options[size];
            }
        };
    }

    /** Builder of the crop activity's options. */
    public static final class ActivityBuilder {

        private final Options options = new Options();

        ActivityBuilder() {
        }

        public ActivityBuilder setActivityMenuIconColor(int activityMenuIconColor) {
            options.activityMenuIconColor = activityMenuIconColor;
            return this;
        }

        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            options.fixAspectRatio = fixAspectRatio;
            return this;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            options.aspectRatioX = aspectRatioX;
            options.aspectRatioY = aspectRatioY;
            return this;
        }

        public ActivityBuilder setMinCropResultSize(int minCropResultWidth, int minCropResultHeight) {
            options.minCropResultWidth = minCropResultWidth;
            options.minCropResultHeight = minCropResultHeight;
            return this;
        }

        public ActivityBuilder setActivityTitle(CharSequence activityTitle) {
            options.activityTitle = activityTitle;
            return this;
        }

        /** Starts the crop activity; its result comes to the activity's onActivityResult with code 203. */
        public void start(Activity activity) {
            Intent intent = new Intent(activity, CropImageActivity.class).putExtra(CROP_IMAGE_EXTRA_OPTIONS, options);
            activity.startActivityForResult(intent, CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The crop activity's result: the cropped image's file Uri, or the error that stopped it. */
    public static final class ActivityResult implements Parcelable {

        private final Uri uri;
        private final Exception error;

        public ActivityResult(Uri uri, Exception error) {
            this.uri = uri;
            this.error = error;
        }

        private ActivityResult(Parcel in) {
            uri = in.readParcelable(Uri.class.getClassLoader());
            error = (Exception) in.readSerializable();
        }

        public Uri getUri() {
            return uri;
        }

        public Exception getError() {
            return error;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(uri, flags);
            dest.writeSerializable(error);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<ActivityResult> CREATOR = new Creator<ActivityResult>() {
            @Override
            public ActivityResult createFromParcel(Parcel in) {
                return new ActivityResult(in);
            }

            @Override
            public ActivityResult[] newArray(int size) {
                return new ActivityResult[size];
            }
        };
    }
}
