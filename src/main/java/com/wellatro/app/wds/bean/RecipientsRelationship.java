/*
 * Maps the selector keys "1" to "4" onto recipient relationships, each paired with a display-name
 * string resource.
 */
package com.wellatro.app.wds.bean;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.bean.selector.SelectorItem;

public enum RecipientsRelationship {
	TYPE_MYSELF("1", R.string.relation_myself), //自己
	TYPE_ORG("2", R.string.relation_org), //单位
	TYPE_PARENTS("3", R.string.relation_parents),  //父母
	TYPE_COUPLE("4",R.string.relation_couple); //夫妻

	public int nameRes;
	public String key;
	public String title;

	RecipientsRelationship(String key, int nameRes) {
		this.key = key;
		this.nameRes = nameRes;
	}

	/**
	 * Compares the item's key with each constant's key. A null item, a null key or an unmatched
	 * key yields TYPE_MYSELF.
	 */
	public static RecipientsRelationship getType(SelectorItem selectorItem) {
		if (null != selectorItem) {
			for (RecipientsRelationship type : RecipientsRelationship.values()) {
				if (type.key.equalsIgnoreCase(selectorItem.getKey())) {
					return type;
				}
			}
		}
		return TYPE_MYSELF;
	}
}
