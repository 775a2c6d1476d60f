/*
 * Holds a default text and its resource id, and resolves them through ResManager in the
 * epm-eb-common project on each call to loadKDString.
 */
package kd.epm.eb.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举的多语言文字：默认文字及其资源 id
 */
public class MultiLangEnumBridge {
    private final String text;
    private final String resId;

    public MultiLangEnumBridge(String text, String resId) {
        this.text = text;
        this.resId = resId;
    }

    public String loadKDString() {
        return ResManager.loadKDString(text, resId, "epm-eb-common");
    }
}
