package com.dalvaren.lib;

/**
 * A Sender that presses the TV's keys, given by their Samsung key codes.
 */
public interface KeyCodeSender extends Sender {

	/**
	 * Presses the keys in array order. The link must be initialized first.
	 */
	void sendCode(int[] codes) throws Exception;
}
