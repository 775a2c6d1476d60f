/*
 * Report form plugin for the data lock list. When the form registers listeners, it attaches this
 * plugin to seven base-data fields, the toolbar, the report filter's search and click events, and
 * the tree entry grid's hyperlinks. On search it keeps the filter panel expanded, disables the
 * tree entry grid, and appends two new rows to it.
 */
package kd.epm.eb.formplugin.datalock.bgmddatalockcase;

import java.util.EventObject;

import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.report.events.SearchEvent;
import kd.bos.report.filter.ReportFilter;
import kd.bos.report.filter.SearchListener;
import kd.bos.report.plugin.AbstractReportFormPlugin;

/**
 * @description 数据固化列表
 */
public class DataLockFormPlugin extends AbstractReportFormPlugin implements
        BeforeF7SelectListener,
        SearchListener,
        HyperLinkClickListener {

    /**
     * These keys name base-data edit controls on the form; addBeforeF7Select fetches each by key
     * and registers this plugin on it.
     */
    private static final String MODEL = "model";
    private static final String BIZMODEL = "bizmodel";
    private static final String ENTITYVIEW = "entityview";
    private static final String BUDGETPERIOD = "budgetperiod";
    private static final String VERSION = "version";
    private static final String DATATYPE = "datatype";
    private static final String AUDITTRAIL = "audittrail";
    /**
     * Key of the tree entry grid that registerListener hooks for hyperlinks and that search
     * disables and fills.
     */
    private static final String KEY_ENTRYENTITY = "treeentryentity";

    @Override
    public void afterCreateNewData(EventObject e) {
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Every key here must resolve to a BasedataEdit control, because addBeforeF7Select adds
        // its listener to each returned control.
        this.addBeforeF7Select(MODEL, BIZMODEL, ENTITYVIEW, BUDGETPERIOD, VERSION, DATATYPE, AUDITTRAIL);
        this.addItemClickListeners("toolbarap");
        // The same report filter control raises both search and click events to this plugin.
        ReportFilter reportFilter = getControl("reportfilterap");
        reportFilter.addSearchListener(this);
        reportFilter.addClickListener(this);
        EntryGrid entryGrid = getControl(KEY_ENTRYENTITY);
        entryGrid.addHyperClickListener(this);
    }

    /**
     * Loops over the given keys and registers this plugin as the F7 listener on each control.
     */
    private void addBeforeF7Select(String... controlKeys) {
        for (String controlKey : controlKeys) {
            BasedataEdit basedataEdit = this.getView().getControl(controlKey);
            basedataEdit.addBeforeF7SelectListener(this);
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent beforeF7SelectEvent) {

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent event) {

    }

    /**
     * Each search leaves the filter expanded and the grid read-only, then adds two more blank rows
     * to the grid.
     */
    @Override
    public void search(SearchEvent searchEvent) {
        ReportFilter reportFilter = getControl("reportfilterap");
        reportFilter.setCollapse(false);
        getView().setEnable(false, KEY_ENTRYENTITY);
        getModel().batchCreateNewEntryRow(KEY_ENTRYENTITY, 2);
    }
}
