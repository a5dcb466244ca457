// Backend stand-in (stubs/server): the paths of service contracts (lease).
package stub.server;

class ContractApi {
    static void register(Backend b) {
    }
}
