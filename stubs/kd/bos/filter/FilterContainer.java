// Stands in for the platform's FilterContainer: a list's filter panel, bound to an entity's fields, with its title.
package kd.bos.filter;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Control;

public class FilterContainer extends Control {
    private String billFormId;

    public String getBillFormId() {
        return billFormId;
    }

    public void setBillFormId(String billFormId) {
        this.billFormId = billFormId;
    }

    /**
     * Only prints the title and keeps nothing, unlike the platform's panel, which shows it.
     */
    public void setTitle(LocaleString title) {
        kd.bos.mvc.form.FormView.print("title " + key + ": " + title.getLocaleValue());
    }
}
