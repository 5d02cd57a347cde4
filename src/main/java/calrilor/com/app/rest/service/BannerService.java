package calrilor.com.app.rest.service;

import i.b_2;
import i.q.e_2;

import calrilor.com.app.rest.model.BannerResponse;

public interface BannerService {
    @e_2("banner/banner_promosi")
    b_2<BannerResponse> getBanners();
}
