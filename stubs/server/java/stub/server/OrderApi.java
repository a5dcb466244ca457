// Backend stand-in (stubs/server): the paths of purchase orders and transfers.
package stub.server;

class OrderApi {
    static void register(Backend b) {
    }
}
