// Backend stand-in (stubs/server): the paths of attendance.
package stub.server;

class AttendanceApi {
    static void register(Backend b) {
    }
}
