/*
 * Defines a two-way conversion between a rule function object and an editor formula segment, with
 * both directions getting the model cache helper for lookups.
 */
package kd.epm.eb.formplugin.rulemanage.functionEdit.convert;

import kd.epm.eb.common.cache.IModelCacheHelper;
import kd.epm.eb.common.rule.edit.FormulaPojo;
import kd.epm.eb.common.rule.ruleFunction.IRuleFunction;

/**
 * 规则函数与编辑器公式段之间的转换
 */
public interface IFunctionConvert {
    IRuleFunction convertToFunction(IModelCacheHelper modelCacheHelper, FormulaPojo functionFormulaPojo);

    FormulaPojo convertToFormulaPojo(IModelCacheHelper modelCacheHelper, IRuleFunction ruleFunction);
}
