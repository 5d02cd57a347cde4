// Part of the stand-in for the app's backend (the original PHP server can't be had):
// one endpoint: takes the request, gives the reply.
package stubserver;

@FunctionalInterface
public interface Handler {
    Reply handle(Request request) throws Exception;
}
