/*
 * Gson model for a status reply: the JSON keys "status" and "keterangan" fill two strings, and
 * ApiService.updateDataBank returns this type.
 */
package calrilor.com.app.api;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusResponse {

    @Expose
    @SerializedName("status")
    private String status;

    @Expose
    @SerializedName("keterangan")
    private String keterangan;

    public String getKeterangan() {
        return keterangan;
    }

    public String getStatus() {
        return status;
    }

}
