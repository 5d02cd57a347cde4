// Part of the stand-in for the app's backend (the original PHP server can't be had):
// the core part of seed.json (merchants, members, upgrade). Areas keep their own data in their
// own top-level section of seed.json, read with Store.section(name, type).
package stubserver;

import java.util.ArrayList;
import java.util.List;

public final class Seed {
    public List<Merchant> merchants = new ArrayList<>();
    public List<Member> members = new ArrayList<>();
    public Upgrade upgrade = new Upgrade();
}
