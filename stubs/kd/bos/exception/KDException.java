// Stands in for the platform's KDException.
package kd.bos.exception;

/**
 * A non-null first argument replaces the ErrorCode's message; other arguments are ignored.
 */
public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public KDException(String message) {
        super(message);
    }

    public KDException(ErrorCode code, Object... args) {
        super(args.length > 0 && args[0] != null ? String.valueOf(args[0]) : code.getMessage());
    }

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(args.length > 0 && args[0] != null ? String.valueOf(args[0]) : code.getMessage(), cause);
    }
}
