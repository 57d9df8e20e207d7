// Backend replacement (test code, not part of the app): a failed action. Backend answers it with
// the HTTP status and ABP's error envelope {success:false, error:{message}}.
package stubserver;

final class Fail extends RuntimeException {
    final int status;

    Fail(int status, String message) {
        super(message);
        this.status = status;
    }
}
