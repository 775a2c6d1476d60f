/*
 * Backs a template list whose rows come from TemplateListDataProvider and which hides the
 * "dataset.name" column. afterCreateNewData copies the "analysis.modelId" show parameter into the
 * page cache, and getModelId reads it back from there. getModelId therefore throws a business
 * exception ("please select a system") unless that parameter was passed when the list was opened.
 */
package kd.epm.eb.formplugin.template;

import java.util.EventObject;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.epm.eb.formplugin.AbstractListPlugin;

public class TemplateListPlugin extends AbstractListPlugin {
	@Override
	public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
		args.setListDataProvider(new TemplateListDataProvider(this));
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		Object modelId = this.getView().getFormShowParameter().getCustomParam("analysis.modelId");
		if(modelId != null){
			// The value is stored as a string, so it must parse as a long or Long.valueOf in
			// getModelId will fail.
			this.getView().getPageCache().put("KEY_MODEL_ID", modelId.toString());
		}
	}

	@Override
	protected void addColumnKeysToHide4NewEb(Set<String> colsToHide) {
		super.addColumnKeysToHide4NewEb(colsToHide);
		colsToHide.add("dataset.name");
	}

	@Override
	public Long getModelId() {
		String modelId = this.getPageCache().get("KEY_MODEL_ID");
		if (modelId == null) {
			throw new KDBizException(ResManager.loadKDString("请选择体系。", "BgTemplateListPlugin_41", "epm-eb-formplugin", new Object[0]));
		}
		return Long.valueOf(modelId);
	}
}
