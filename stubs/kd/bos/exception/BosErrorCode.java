// Stands in for the platform's BosErrorCode: the platform's error codes.
package kd.bos.exception;

public class BosErrorCode {
    public static final ErrorCode systemError = new ErrorCode("bos.systemError", "系统错误");
}
