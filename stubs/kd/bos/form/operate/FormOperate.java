// Stands in for the platform's FormOperate: an operation of a form (its key and type).
package kd.bos.form.operate;

import kd.bos.form.IFormView;

public class FormOperate extends AbstractOperate {
    private final String operateKey;
    private final String type;
    private final IFormView view;

    public FormOperate(String operateKey, String type, IFormView view) {
        this.operateKey = operateKey;
        this.type = type;
        this.view = view;
    }

    @Override
    public String getOperateKey() {
        return operateKey;
    }

    public String getType() {
        return type;
    }

    public IFormView getView() {
        return view;
    }
}
