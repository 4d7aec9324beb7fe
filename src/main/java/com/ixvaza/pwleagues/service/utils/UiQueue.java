package com.ixvaza.pwleagues.service.utils;

import android.os.Bundle;
import android.os.Handler;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Queue of load results for the screens. Each subscribed handler gets its own Message, whose
 * "what" is the type's code and whose "obj" is the result bundle itself. Results posted while no
 * screen is subscribed are lost.
 */
public class UiQueue {

	// Posted from the worker thread while screens subscribe and unsubscribe on the main thread.
	private final CopyOnWriteArrayList<Handler> mHandlers = new CopyOnWriteArrayList<Handler>();

	public void subscribe(Handler handler) {
		// addIfAbsent: subscribing the same handler twice does not deliver each result twice.
		mHandlers.addIfAbsent(handler);
	}

	public void unsubscribe(Handler handler) {
		mHandlers.remove(handler);
	}

	public void post(Type type, Bundle bundle) {
		for (Handler handler : mHandlers) {
			// The bundle is shared, not copied, so a receiver that changes it changes it for every
			// other receiver.
			handler.sendMessage(handler.obtainMessage(type.ordinal(), bundle));
		}
	}
}
