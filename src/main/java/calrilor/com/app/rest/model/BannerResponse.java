package calrilor.com.app.rest.model;

import d.c.d.x.c_2;

import java.util.ArrayList;

public class BannerResponse {
    @d.c.d.x.a
    @c_2("data")
    public ArrayList<BannerItem> data;
}
