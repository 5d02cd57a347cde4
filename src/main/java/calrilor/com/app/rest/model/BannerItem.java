/*
 * Gson model of one promotion banner, holding its numeric id and the "foto" value mapped to photo.
 * Both fields need @Expose because RestClient's Gson ignores all other fields.
 */
package calrilor.com.app.rest.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerItem implements Serializable {
    @com.google.gson.annotations.Expose
    @SerializedName("id")
    public int id;
    @com.google.gson.annotations.Expose
    @SerializedName("foto")
    public String photo;

}
