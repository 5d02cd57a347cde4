/*
 * Declares two form-encoded POST endpoints whose fields come from a caller-supplied map; an
 * implementation is obtained through a Retrofit instance, such as the one ApiClient builds.
 */
package calrilor.com.app.api;

import java.util.Map;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Interface untuk request API
 */
public interface ApiService {

    @FormUrlEncoded
    @POST("upload_user_pic.php")
    Call<UploadResponse> uploadUserPic(@FieldMap Map<String, String> args);

    @FormUrlEncoded
    @POST("update_data_bank.php")
    Call<StatusResponse> updateDataBank(@FieldMap Map<String, String> args);

}
