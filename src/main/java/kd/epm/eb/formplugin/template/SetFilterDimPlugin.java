/*
 * Lets the user pick dimensions from a grid and sends the picked ones back to the calling form.
 * afterBindData reads two JSON custom parameters: "dimMaps", a list of maps with "number" and
 * "name", and "filterDims", a list of numbers. It fills one "entryentity" row per map and
 * pre-selects the rows whose number is in "filterDims". Clicking btnok serializes the numbers of
 * the selected rows as a JSON list, returns them to the parent and closes the view.
 */
package kd.epm.eb.formplugin.template;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.epm.eb.common.utils.StringUtils;
import kd.epm.eb.formplugin.AbstractFormPlugin;

import org.apache.commons.collections4.CollectionUtils;

public class SetFilterDimPlugin extends AbstractFormPlugin {

    private final static String BTN_OK = "btnok";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, click would never run for the OK button.
        this.addClickListeners(BTN_OK);
    }


    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        String dimMaps = (String)formShowParameter.getCustomParam("dimMaps");
        String filterDims = (String)formShowParameter.getCustomParam("filterDims");
        // When "dimMaps" is missing or empty, the grid is left unfilled and nothing is
        // pre-selected.
        if (StringUtils.isNotEmpty(dimMaps)){
            List<Map<String, String>> dims = (List<Map<String, String>>)SerializationUtils.fromJsonString(dimMaps, List.class);
            initEntryEntity(dims,filterDims);
        }
    }

    private void initEntryEntity(List<Map<String, String>> dimMaps,String filterDims) {
        if(CollectionUtils.isEmpty(dimMaps)){
            return;
        }
        // Defaults to an empty list so that contains() below is false, not a null dereference,
        // when "filterDims" is absent.
        List<String> filterDimNumbers = new ArrayList<>(16);
        if(StringUtils.isNotEmpty(filterDims)){
            filterDimNumbers = (List<String>)SerializationUtils.fromJsonString(filterDims, List.class);
        }
        List<Integer> selRows = new ArrayList<>(dimMaps.size());

        IDataModel dataModel = this.getModel();
        dataModel.beginInit();
        // Existing rows are removed first so that row i lines up with dimMaps.get(i) when the rows
        // are recreated.
        dataModel.deleteEntryData("entryentity");
        dataModel.batchCreateNewEntryRow("entryentity", dimMaps.size());
        for (int i = 0; i < dimMaps.size(); i++) {
            Map<String, String> map = dimMaps.get(i);
            String number = map.get("number");
            dataModel.setValue("number", number, i);
            dataModel.setValue("name", map.get("name"), i);
            // Example: with numbers A, B, C and filterDims ["C","A"], selRows becomes [0, 2];
            // numbers not present in dimMaps are ignored.
            if(filterDimNumbers.contains(number)){
                selRows.add(i);
            }
        }
        dataModel.endInit();
        this.getView().updateView("entryentity");
        if(CollectionUtils.isNotEmpty(selRows)){
            EntryGrid entry = this.getControl("entryentity");
            int[] rows = selRows.stream().mapToInt(x -> x).toArray();
            entry.selectRows(rows,0);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        String opKey = ((Control)evt.getSource()).getKey();
        if (BTN_OK.equals(opKey)) {
            setReturnDataToParent();
            this.getView().close();
        }
    }

    private void setReturnDataToParent() {
        List<String> dimNumbers = getEntryEntityRows();
        this.getView().returnDataToParent(SerializationUtils.toJsonString(dimNumbers));
    }

    private List<String> getEntryEntityRows() {
        EntryGrid entryGrid = this.getControl("entryentity");
        // If no selection array comes back, an empty list is returned and the parent receives
        // "[]".
        int[] rows = entryGrid.getSelectRows();
        List<String> dimNumbers = new ArrayList<>(16);
        if (rows != null) {
            IDataModel dataModel = this.getModel();
            for (int row:rows) {
                dimNumbers.add((String)dataModel.getValue("number",row));
            }
        }
        return dimNumbers;
    }
}
