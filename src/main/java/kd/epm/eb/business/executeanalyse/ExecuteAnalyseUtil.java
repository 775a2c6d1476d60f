/*
 * Replaces the columns of a grid already shown on a form: a control built from the given entry
 * layout is sent to the view under the entry key, in place of the grid's current control metadata.
 */
package kd.epm.eb.business.executeanalyse;

import kd.bos.form.IFormView;
import kd.bos.metadata.form.control.EntryAp;

/**
 * 执行分析工具：运行时更新表格列
 */
public class ExecuteAnalyseUtil {

    private static final ExecuteAnalyseUtil INSTANCE = new ExecuteAnalyseUtil();

    public static ExecuteAnalyseUtil getInstance() {
        return INSTANCE;
    }

    /**
     * 用分录布局中的列替换界面上表格的列
     */
    public void updateGridColumns(EntryAp entryAp, IFormView view, String entryKey) {
        view.updateControlMetadata(entryKey, entryAp.createControl());
    }
}
