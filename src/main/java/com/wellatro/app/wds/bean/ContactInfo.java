/*
 * Holds a phone contact's name, number, letters and sort letters, a check flag, and an icon
 * bitmap. The bitmap is transient, so Java serialization drops it. The two regex getters build
 * loose matching patterns from the number or the letters.
 */
package com.wellatro.app.wds.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ContactInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String name, number, letters, sort_letters;// 姓名，电话,拼音，拼音首字母
	private transient Bitmap icon_bitmap;
	private boolean isCheck;

	public ContactInfo() {
	}

	/**
	 * @return the icon_bitmap
	 */
	public Bitmap getIcon_bitmap() {
		return icon_bitmap;
	}

	public String getLetters() {
		return letters;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * Strips non-word characters and follows each remaining character with ?, so "138-00" becomes
	 * "1?3?8?0?0?". A null number throws NullPointerException.
	 */
	public String getNumberRegex() {
		StringBuffer str = new StringBuffer();
		String number_str = number;
		number_str = number_str.replaceAll("\\W", "");
		char[] letter_char = number_str.toCharArray();
		for (int i = 0; i < letter_char.length; i++) {
			str.append(letter_char[i] + "?");
		}
		return str.toString();
	}

	/**
	 * Works like getNumberRegex, but the first character stays mandatory: "zhang" gives
	 * "zh?a?n?g?". A null letters field throws NullPointerException.
	 */
	public String getPinyinRegex() {
		StringBuffer str = new StringBuffer();
		String letter_str = letters;
		letter_str = letter_str.replaceAll("\\W", "");
		char[] letter_char = letter_str.toCharArray();
		for (int i = 0; i < letter_char.length; i++) {
			str.append(letter_char[i]);
			if (i != 0) {
				str.append("?");
			}
		}
		return str.toString();
	}

	public String getSort_letters() {
		return sort_letters;
	}

	/**
	 * @return the isCheck
	 */
	public boolean isCheck() {
		return isCheck;
	}

	/**
	 * @param isCheck
	 *          the isCheck to set
	 */
	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	/**
	 * @param icon_bitmap
	 *          the icon_bitmap to set
	 */
	public void setIcon_bitmap(Bitmap icon_bitmap) {
		this.icon_bitmap = icon_bitmap;
	}

	public void setLetters(String letters) {
		this.letters = letters;
	}

	/**
	 * @param name
	 *          the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setSort_letters(String sort_letters) {
		this.sort_letters = sort_letters;
	}
}
