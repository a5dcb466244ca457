// Backend stand-in (stubs/server): the paths of extinguishers, stock, in/out and repair orders.
package stub.server;

class StockApi {
    static void register(Backend b) {
    }
}
