/*
 * Serializable contract for selectable entries that expose a key and a title.
 */
package com.wellatro.app.wds.bean.selector;

import java.io.Serializable;

public interface SelectorItem extends Serializable {
    public String getKey();

    public String getTitle();
}
