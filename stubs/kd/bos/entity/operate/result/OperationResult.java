// Stands in for the platform's OperationResult.
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts successful; addError and addErrorInfo both record the error and set success to false,
 * while billNos and billCount are stored but never read back.
 */
public class OperationResult {
    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<IOperateInfo> errors = new ArrayList<>();
    private java.util.Map<Object, String> billNos;
    private int billCount;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    public List<IOperateInfo> getAllErrorOrValidateInfo() {
        return errors;
    }

    public void addErrorInfo(IOperateInfo info) {
        success = false;
        errors.add(info);
    }

    public void addSuccessPkId(Object pkValue) {
        successPkIds.add(pkValue);
    }

    /** The records' texts, by primary key, that the result shows. */
    public void setBillNos(java.util.Map<Object, String> billNos) {
        this.billNos = billNos;
    }

    public void setBillCount(int billCount) {
        this.billCount = billCount;
    }

    /** The operation failed on this record. */
    public void addError(Object pkValue, String message) {
        success = false;
        errors.add(new IOperateInfo() {
            public Object getPkValue() {
                return pkValue;
            }

            public String getMessage() {
                return message;
            }
        });
    }
}
