package com.ldf.lamosel.example;

import com.ldf.lamosel.c2dm.PushReceiver;

/**
 * The caller's push receiver: the service Android creates, with no argument, for the push
 * intents; a message opens ExampleTabs unless its link leaves PUSH_URL.
 */
public class ExamplePushReceiver extends PushReceiver {

	/**
	 * Android creates it with no argument, so the account and target activity are fixed here.
	 */
	public ExamplePushReceiver() {
		super("push@example.com");
		setmPackageName("com.dalvaren.view");
		setmClassName(ExampleTabs.class.getName());
	}
}
