// Stands in for the platform's AbstractOperate: an operation known by its key.
package kd.bos.form.operate;

public abstract class AbstractOperate {
    public abstract String getOperateKey();
}
