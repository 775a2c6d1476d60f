package kd.epm.eb.common.applytemplatecolumn;

/**
 * 文本列
 */
public class TextColumn extends BaseColumn {
}
