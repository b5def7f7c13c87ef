// Stand-in of the host platform's API: a plain replacement written for this project, not the platform itself.
package kd.bos.exception;

public class KDBizException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDBizException(String message) {
        super(message);
    }
}
