/*
 * Signals that an export was cancelled, carrying the message as a business exception.
 */
package kd.epm.eb.common.report.excel.exception;

import kd.bos.exception.KDBizException;

/**
 * 引出已被用户取消
 */
public class KDEpmExportCancelException extends KDBizException {

    private static final long serialVersionUID = 1L;

    public KDEpmExportCancelException(String message) {
        super(message);
    }
}
