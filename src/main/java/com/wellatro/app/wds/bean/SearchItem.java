/*
 * Exposes the image URL, title and user name that an implementing item provides.
 */
package com.wellatro.app.wds.bean;

public interface SearchItem
{
	public String getImageUrl();
	public String getTitle();
	public String getUserName();
}
