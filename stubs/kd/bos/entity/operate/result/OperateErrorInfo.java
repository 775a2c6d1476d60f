// Stands in for the platform's OperateErrorInfo: a message of an operation's result, with its title and level.
package kd.bos.entity.operate.result;

import kd.bos.entity.validate.ErrorLevel;

public class OperateErrorInfo implements IOperateInfo {
    private String title;
    private ErrorLevel level;
    private String message;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLevel(ErrorLevel level) {
        this.level = level;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public Object getPkValue() {
        return null;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
