/*
 * Empty serializable holder with a fixed serialVersionUID for a stable serialized form.
 */
package kd.epm.eb.formplugin.dataModelTrans.specialfeild.mainsub;

import java.io.Serializable;

/**
 * 主子体系引入的特殊字段参数
 */
public class DMMainSubImportParam implements Serializable {

    private static final long serialVersionUID = 1L;
}
