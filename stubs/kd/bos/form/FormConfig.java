// Stands in for the platform's FormConfig: a form's configuration, here the entity it shows.
package kd.bos.form;

import java.io.Serializable;

public class FormConfig implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String entityTypeId;

    public FormConfig(String entityTypeId) {
        this.entityTypeId = entityTypeId;
    }

    public String getEntityTypeId() {
        return entityTypeId;
    }
}
