// Stands in for the platform's ShowFormHelper: builds the show parameters of the platform's own forms.
package kd.bos.form;

import kd.bos.list.ListShowParameter;

public final class ShowFormHelper {
    private ShowFormHelper() {
    }

    /** The list picker of an entity's records. */
    public static ListShowParameter createShowListForm(String entity, boolean multiSelect) {
        ListShowParameter list = new ListShowParameter();
        list.setFormId("bos_listf7");
        list.setBillFormId(entity);
        list.setLookUp(true);
        list.setMultiSelect(multiSelect);
        list.getOpenStyle().setShowType(ShowType.Modal);
        return list;
    }
}
