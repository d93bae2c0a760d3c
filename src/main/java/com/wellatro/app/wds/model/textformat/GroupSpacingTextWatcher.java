/*
 * Regroups an EditText's text into blocks of four characters split by spaces while the user types.
 * The constructor registers the watcher. Before each edit, beforeTextChanged empties the buffer
 * and counts the old spaces; onTextChanged then copies the new text and flags it for formatting.
 * When the flag is set, afterTextChanged strips every space, reinserts them, writes the text back
 * and moves the cursor. Writing the text fires the three callbacks again, and the pendingFormat
 * flag keeps that nested pass from formatting a second time.
 */
package com.wellatro.app.wds.model.textformat;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 每四个字符插入一个空格进行分组显示
 */
public class GroupSpacingTextWatcher implements TextWatcher {

	/**
	 * Text lengths before and after the current edit; they decide whether formatting is needed.
	 */
	int lastLength = 0, currentLength = 0;
	boolean pendingFormat = false;
	int cursorPosition = 0;
    private EditText editText;
    private char[] charBuffer;
    /**
     * Working copy of the text, rebuilt on each edit and then reformatted in place.
     */
    private StringBuffer digits = new StringBuffer();
    /**
     * Spaces in the text before the edit, compared with the spaces added to tell typing apart from
     * deletion.
     */
    int spaceCount = 0;

    public GroupSpacingTextWatcher(EditText editText) {
    	this.editText = editText;
        if (editText != null) {
        	editText.addTextChangedListener(this);
        }
    }

    public void afterTextChanged(Editable s) {
        if (pendingFormat) {
        	// Cursor in the new, unformatted text; spaces before it are counted before they are
        	// stripped.
        	cursorPosition = editText.getSelectionEnd();
            int oldSpacesBefore = countSpaces(digits, cursorPosition);
            int i = 0;
            while (i < digits.length()) {
                if (digits.charAt(i) == ' ') {
                    digits.deleteCharAt(i);
                    continue;
                }
                i++;
            }
            int addSpaceCount = 0;
            for (int j = 0; j < digits.length(); j++) {
                // Each insert shifts later text, so spaces land at 4, 9, 14 and 19. Example:
                // 12345678 becomes 1234 5678. Characters past the fifth group get no more spaces.
                if (j == 4 || j == 9 || j == 14 || j == 19) {
                    digits.insert(j, ' ');
                    addSpaceCount ++;
                }
            }
            
            // The cursor is kept after the same character only when spaces were added; after a
            // deletion it stays where it was.
            if(addSpaceCount > spaceCount){
            	// Example: typing 12345 with the cursor at 5 and no old spaces gives 5 non-space
            	// characters before it. In 1234 5 the loop advances the cursor to 6, just after
            	// the 5.
            	int nonSpaceBefore = cursorPosition - oldSpacesBefore;
            	cursorPosition = nonSpaceBefore;
            	while (cursorPosition < digits.length()
            			&& cursorPosition - countSpaces(digits, cursorPosition) < nonSpaceBefore) {
            		cursorPosition++;
            	}
            }
            
            charBuffer = new char[digits.length()];
            digits.getChars(0, digits.length(), charBuffer, 0);
            String newStr = digits.toString();
            
            if(cursorPosition > newStr.length()){
        		cursorPosition = newStr.length();
        	}else if(cursorPosition < 0){
        		cursorPosition = 0;
        	}
            // setText re-enters the watcher while pendingFormat is true, so the nested
            // onTextChanged clears the flag and the nested afterTextChanged skips formatting.
            editText.setText(newStr);
            Selection.setSelection(editText.getText(), cursorPosition);

            pendingFormat = false;
        }
    }

    public void beforeTextChanged(CharSequence s, int start, int before,
            int count) {
        lastLength = s.length();//老的字符串长度
        if (digits.length() > 0) {
            digits.delete(0, digits.length());
        }
        
        // 计算空格数
		int tmp = 0;
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == ' ') {
            	tmp ++;
            }
        }
        spaceCount = tmp;

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
        currentLength = s.length();
        digits.append(s.toString());
        // Edits that keep the length, or leave 3 or fewer characters, are not formatted. A change
        // made while a format is pending clears the flag, which stops the nested pass.
        if (currentLength != lastLength && currentLength > 3
                && !pendingFormat) {//长度变化且超过3时去格式化
            pendingFormat = true;
        } else {
            pendingFormat = false;
        }
    }

    /**
     * Counts spaces among the first end characters, stopping early if the text is shorter.
     */
    private static int countSpaces(CharSequence s, int end) {
        int n = 0;
        for (int k = 0; k < end && k < s.length(); k++) {
            if (s.charAt(k) == ' ') {
                n++;
            }
        }
        return n;
    }

}
