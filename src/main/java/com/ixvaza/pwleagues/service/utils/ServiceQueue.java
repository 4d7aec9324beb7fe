package com.ixvaza.pwleagues.service.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;

/**
 * Queue of load requests for the sync service. Requests posted before the service has registered
 * its handler are kept and sent to it when it registers.
 */
public class ServiceQueue {

	/**
	 * Guarded by this, like mPendingMessages.
	 */
	private Handler mServiceHandler;
	private final ArrayList<Message> mPendingMessages = Lists.newArrayList();

	/**
	 * Sets the handler that receives the requests; null unregisters it and keeps new requests
	 * until another handler registers.
	 */
	public synchronized void registerServiceHandler(Handler handler) {
		mServiceHandler = handler;
		if (handler != null) {
			for (Message msg : mPendingMessages) {
				// Each kept request gets a new Message targeted at the handler, sent in posting
				// order; the held ones have no target.
				handler.sendMessage(handler.obtainMessage(msg.what, msg.obj));
			}
			mPendingMessages.clear();
		}
	}

	/**
	 * Posts a request: "what" is the type's code and "obj" the request bundle.
	 */
	public synchronized void post(Type type, Bundle bundle) {
		if (mServiceHandler != null) {
			mServiceHandler.sendMessage(mServiceHandler.obtainMessage(type.ordinal(), bundle));
		} else {
			// A plain holder until a handler registers; it is never sent itself.
			Message msg = new Message();
			msg.what = type.ordinal();
			msg.obj = bundle;
			mPendingMessages.add(msg);
		}
	}
}
