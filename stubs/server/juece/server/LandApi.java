/* Stand-in backend: the endpoints of one module (see StubServer). */
package juece.server;

final class LandApi {
    static void register(StubServer s) {
    }
}
