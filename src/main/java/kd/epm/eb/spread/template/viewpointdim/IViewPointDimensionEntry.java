/*
 * Pairs a dimension with at most one member. TemplateModelJSONUtil writes the member only when it
 * is not null.
 */
package kd.epm.eb.spread.template.viewpointdim;

import kd.epm.eb.spread.template.dimension.IDimension;
import kd.epm.eb.spread.template.dimension.IDimensionMember;

/**
 * 隐藏维（视点维）：维度及其成员
 */
public interface IViewPointDimensionEntry {
    IDimension getDimension();

    void setDimension(IDimension dimension);

    IDimensionMember getMember();

    void setMember(IDimensionMember member);
}
