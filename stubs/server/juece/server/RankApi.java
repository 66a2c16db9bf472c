/* Stand-in backend: the endpoints of one module (see StubServer). */
package juece.server;

final class RankApi {
    static void register(StubServer s) {
    }
}
