/*
 * Retrofit interface with one GET for promotion banners, resolved against the client's base URL.
 * Under RestClient, that URL is member/banner/banner_promosi.
 */
package calrilor.com.app.rest.service;

import retrofit2.Call;
import retrofit2.http.GET;

import calrilor.com.app.rest.model.BannerResponse;

public interface BannerService {
    @GET("banner/banner_promosi")
    Call<BannerResponse> getBanners();
}
