// Stands in for the platform's IOperateInfo: why an operation failed on a record.
package kd.bos.entity.operate.result;

public interface IOperateInfo {
    Object getPkValue();

    String getMessage();
}
