/*
 * Carries one public string naming a fragment, set at construction and still writable afterwards.
 */
package com.lanrivan.circle.im.event;

public class IMChatChange {
	public String framgentName;

	public IMChatChange(String _framgentName) {
		framgentName = _framgentName;
	}
}
