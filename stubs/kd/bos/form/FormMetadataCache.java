// Stands in for the platform's FormMetadataCache: form configurations by form id.
package kd.bos.form;

public final class FormMetadataCache {
    private FormMetadataCache() {
    }

    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(formId);
    }
}
