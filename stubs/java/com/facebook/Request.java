/* Stand-in for the Facebook Android SDK 3.x (the Facebook service cannot be had): only the members the app calls. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

/** Graph "/me": the user is the one the stand-in login screen signed in. */
public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (session.getAccessToken() == null || session.userName == null) {
					callback.onCompleted(null, new Response(new FacebookRequestError(new FacebookException("Session is not open."))));
					return;
				}
				final String id = session.userId;
				final String name = session.userName;
				callback.onCompleted(new GraphUser() {
					@Override
					public String getId() {
						return id;
					}

					@Override
					public String getName() {
						return name;
					}
				}, new Response(null));
			}
		});
	}
}
