// Backend stand-in (stubs/server): the paths of customers and system users.
package stub.server;

class CustomerApi {
    static void register(Backend b) {
    }
}
