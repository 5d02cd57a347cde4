package calrilor.com.app.rest;

import d.c.d.j;
import d.c.d.k;
import d.c.d.l;
import d.c.d.q;
import d.c.d.r;
import d.c.d.s;

import java.lang.reflect.Type;

public class BooleanAdapter implements s<Boolean>, k<Boolean> {
    @Override
    public l a(Boolean src, Type typeOfSrc, r context) {
        return new q(src ? 1 : 0);
    }

    @Override
    public Boolean a(l json, Type typeOfT, j context) {
        String val = json.e();
        return val.equalsIgnoreCase("true") || val.equalsIgnoreCase("1");
    }
}
