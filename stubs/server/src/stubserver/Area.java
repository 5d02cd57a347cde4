// Part of the stand-in for the app's backend (the original PHP server can't be had):
// a group of endpoints of one area of the app (account, PPOB, orders, members, messages...).
// Each area is one class that registers its paths; ReplacementServer.AREAS lists the areas.
package stubserver;

public interface Area {
    void register(Router router);
}
