package com.dalvaren.lib;

import android.content.Context;

public class SenderFactory {

	/** C and D series TVs: network remote on TCP 55000 */
	public enum TYPE {
		CDSERIES
	}

	/**
	 * CDSERIES is the only type, so every call builds a CDSeriesKeyCodeSender.
	 */
	public static KeyCodeSender createKeyCodeSender(Context context, TYPE type, String host) {
		return new CDSeriesKeyCodeSender(context, host);
	}
}
