// Backend stand-in (stubs/server): the paths of invoices, commissions, data reports, messages, logs and versions.
package stub.server;

class ReportApi {
    static void register(Backend b) {
    }
}
