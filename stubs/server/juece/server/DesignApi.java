/* Stand-in backend: the endpoints of one module (see StubServer). */
package juece.server;

final class DesignApi {
    static void register(StubServer s) {
    }
}
