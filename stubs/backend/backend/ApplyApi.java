/* Stand-in backend: applications and uploads (see StandInServer). */
package backend;

class ApplyApi {

    static void register() {
    }
}
