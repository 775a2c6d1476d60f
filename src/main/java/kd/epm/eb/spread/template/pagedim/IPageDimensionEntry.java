/*
 * Exposes only the cached Dimension of a page dimension entry. TemplateModelJSONUtil never writes
 * these entries.
 */
package kd.epm.eb.spread.template.pagedim;

import kd.epm.eb.common.cache.impl.Dimension;

/**
 * 模板的页面维度
 */
public interface IPageDimensionEntry {

    Dimension getDimension();
}
