// Stands in for the platform's FormConfig: a form's configuration, named by its form id (the entity it shows).
package kd.bos.form;

import java.io.Serializable;

public class FormConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String formId;

    public FormConfig(String formId) {
        this.formId = formId;
    }

    public String getFormId() {
        return formId;
    }

    public String getEntityTypeId() {
        return formId;
    }
}
