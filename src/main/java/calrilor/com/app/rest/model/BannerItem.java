package calrilor.com.app.rest.model;

import d.c.d.x.c_2;

import java.io.Serializable;

public class BannerItem implements Serializable {
    @d.c.d.x.a
    @c_2("id")
    public int id;
    @d.c.d.x.a
    @c_2("foto")
    public String photo;

}
