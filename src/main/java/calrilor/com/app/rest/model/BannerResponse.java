/*
 * Gson model of the banner response, whose "data" array is read into a list of BannerItem.
 */
package calrilor.com.app.rest.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BannerResponse {
    @com.google.gson.annotations.Expose
    @SerializedName("data")
    public ArrayList<BannerItem> data;
}
