// Backend stand-in (stubs/server): the paths of custom tasks, daily reports and office documents.
package stub.server;

class OfficeApi {
    static void register(Backend b) {
    }
}
