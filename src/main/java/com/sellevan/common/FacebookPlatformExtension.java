/*
 * Bridges string commands from native code to the Facebook SDK: process maps command names to
 * login, logout, player, friends, invite, share and app-link actions and answers at once with
 * success, failed, pending or JSON. Work that finishes later reports through
 * PlatformExtension.nativeResponse under the same command name, such as FBLogin, FBGetFriends or
 * FBFetchAppLink. onActivityCreated stores the activity and builds the callback manager that the
 * login flow, the dialogs and onActivityResult rely on. Invite and share outcomes are only logged.
 */
package com.sellevan.common;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import c.c.f0.a.q;
import c.c.i;
import c.c.n;
import c.c.v;

import com.GHL.Log;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.applinks.AppLinkData;
import com.facebook.internal.e_2;
import com.facebook.internal.m0;
import com.facebook.internal.o0;
import com.facebook.internal.y;
import com.facebook.login.LoginResult;
import com.facebook.login.m;
import com.facebook.login.o;
import com.facebook.share.Sharer$Result;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.jalsatix.Activity;
import com.jalsatix.PlatformExtension;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPlatformExtension extends PlatformExtension {
	static private final String         TAG = "FBApi";
	private Activity m_activity               = null;
	private boolean m_disposed                = false;
	/**
	 * Built in onActivityCreated; login, invite and share callbacks are registered on it, and
	 * onActivityResult forwards results to it.
	 */
	private CallbackManager callbackManager   = null;
	private GameRequestDialog  requestDialog  = null;
	public  ShareDialog        shareDialog    = null;
	private static final int SDK_REQUEST_CODE_OFFSETS = 0x0000face;
	/**
	 * Waits for the profile when login succeeds before one is available; stopped and replaced on
	 * each new success and in dispose.
	 */
	private ProfileTracker m_profileTracker = null;

	/**
	 * Carries the asynchronous login outcome: pending, success, cancel or failed.
	 */
	private static void onLoginResult(String result) {
		PlatformExtension.nativeResponse("FBLogin", result);
	}
	private static void onGetFriendsResult(String result) {
		PlatformExtension.nativeResponse("FBGetFriends", result);
	}
	private static void onFetchAppLinkResult(String result) {
		PlatformExtension.nativeResponse("FBFetchAppLink", result);
	}

	/**
	 * Copies picture.data.url as avatar; if any level is missing the JSONException is swallowed
	 * and dst keeps no avatar.
	 */
	private void setAvatar(JSONObject dst, JSONObject src) {
		try {
			JSONObject picture = src.getJSONObject("picture");
			JSONObject data    = picture.getJSONObject("data");
			dst.put("avatar", data.getString("url"));
		} catch (JSONException e) {}
	}

	/**
	 * Stores the activity used by login and the dialogs, and creates the callback manager with the
	 * login callback on it. Any exception here is only logged.
	 */
	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		m_activity = activity;
		try {
			if (!n.g()) {
				Context context = m_activity.getApplicationContext();
				synchronized (n.class) {
					n.k(context, SDK_REQUEST_CODE_OFFSETS, null);
				}
			}

			callbackManager = new e_2();

			o loginManager = o.b();

			i<LoginResult> callback = new i<LoginResult>() {
				@Override
				public void onSuccess(LoginResult loginResult) {
					Log.d(TAG, "CB::onSuccess");
					// A tracker left from an earlier login is stopped first, so only one waits at
					// a time.
					if (m_profileTracker != null) {
						m_profileTracker.stopTracking();
						m_profileTracker = null;
					}
					// With no profile yet, native code gets pending now and success from the
					// tracker on the first profile change; otherwise success at once.
					if (Profile.c() == null) {
						onLoginResult("pending");
						m_profileTracker = new ProfileTracker() {
							@Override
							public void onCurrentProfileChanged(
									Profile oldProfile,
									Profile currentProfile) {
								// The tracker stops itself, so success is reported once per login.
								m_profileTracker.stopTracking();
								m_profileTracker = null;
								onLoginResult("success");
							}
						};
					} else
						onLoginResult("success");
				}

				@Override
				public void onCancel() {
					Log.d(TAG, "CB::onCancel");
					onLoginResult("cancel");
				}

				@Override
				public void onError(FacebookException exception) {
					Log.e(TAG, "CB::onError");
					onLoginResult("failed");
				}
			};
			if (!(callbackManager instanceof e_2))
				throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
			((e_2) callbackManager).a(e_2.b_2.Login.a(), new m(loginManager, callback));
		} catch (Exception e) {
			Log.w(TAG, "construct error: " + e.toString());
		}
	}

	public void dispose() {
		if (m_disposed)
			return;
		m_disposed = true;
		if (m_profileTracker != null) {
			m_profileTracker.stopTracking();
			m_profileTracker = null;
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		this.dispose();
	}

	/**
	 * Every result is passed on whatever the request code, and the manager's answer is returned.
	 */
	@Override
	public boolean onActivityResult(Activity activity, int requestCode, int responseCode, Intent data) {
		Log.i(TAG, "onActivityResult : " + requestCode + "/" + responseCode);
		return callbackManager.onActivityResult(requestCode, responseCode, data);
	}

	/**
	 * Returns success at once, with no UI, when AccessToken.c() is non-null. Otherwise only param
	 * force_ui starts a login for public_profile and user_friends and returns pending, the outcome
	 * coming later as an FBLogin response. Any other param gives failed, and so does a null one,
	 * since equals then throws and is caught.
	 */
	public String logIn(String param) {
		try {
			if (AccessToken.c() != null) {
				Log.i(TAG, "logIn success");
				return "success";
			} else {
				if (param.equals("force_ui")) {
					Log.i(TAG, "logIn start");
					o.b().e(m_activity, Arrays.asList("public_profile", "user_friends"));
					return "pending";
				}
			}
		} catch (Exception e) {
			Log.w(TAG, "logIn error: " + e.toString());
		}
		Log.i(TAG, "logIn failed " + param);
		return "failed";
	}

	public void logOut() {
		try {
			o.b().f();
		} catch (Exception e) {
			Log.w(TAG, "logOut error: " + e.toString());
		}
	}

	/**
	 * Answers synchronously with a JSON object of id, name and avatar, or failed when there is no
	 * token, no profile, or the JSON cannot be built.
	 */
	public String getPlayer() {
		if (AccessToken.c() == null)
			return "failed";
		Profile profile = Profile.c();
		if (profile != null) {
			try {
				JSONObject res = new JSONObject();
				res.put("id", profile.a);
				res.put("name", profile.f);
				String token = AccessToken.e() ? AccessToken.c().f : "";
				res.put("avatar", y.a(profile.a, 128, 128, token).toString());
				return res.toString();
			} catch (JSONException e) {
				return "failed";
			}
		}
		return "failed";
	}

	/**
	 * Returns pending once the request is set up, and failed if there is no token or setup throws;
	 * the list itself arrives later as an FBGetFriends response.
	 */
	public String getFriends() {
		if (AccessToken.c() == null) {
			Log.d("FB", "getFriends failed");
			return "failed";
		}
		Log.d("FB", "getFriends start");
		try {
			Bundle params = new Bundle();
			params.putString("fields", "id, name, picture.width(128).height(128)");
			GraphRequest request = new GraphRequest(AccessToken.c(), "/me/friends", params, v.GET,
					new GraphRequest.c_2() {
						@Override
						public void onCompleted(GraphResponse response) {
							// Any non-null response.c_4, or a body without a data array, ends in
							// failed.
							if (response.c_4 == null) {
								try {
									JSONObject body = response.b;
									JSONArray res = new JSONArray();
									JSONArray rawFriends = body.getJSONArray("data");
									for (int i = 0; i < rawFriends.length(); ++i) {
										// A friend lacking id or name is skipped alone, while a
										// missing picture only drops the avatar. For data
										// [{"id":"1","name":"A"},{"name":"B"}] the result is
										// [{"id":"1","name":"A"}].
										try {
											JSONObject entry = new JSONObject();
											entry.put("id",   rawFriends.getJSONObject(i).getString("id"));
											entry.put("name", rawFriends.getJSONObject(i).getString("name"));
											setAvatar(entry, rawFriends.getJSONObject(i));
											res.put(entry);
										} catch (JSONException e) {
										}
									}
									Log.d("FB", "getFriends result: " + res.toString());
									onGetFriendsResult(res.toString());
								} catch (JSONException e) {
									onGetFriendsResult("failed");
								}		
							} else {
								onGetFriendsResult("failed");
							}
						}
					}
			);
			request.e();
		} catch (Exception e) {
			Log.w(TAG, "getFriends error: " + e.toString());
			return "failed";
		}
		return "pending";
	}
	
	/**
	 * Reads message and title from the JSON argument; bad JSON or a missing key is logged and
	 * nothing is shown. The dialog and its callback are created on first use and reused, and
	 * recipients are always limited to APP_NON_USERS.
	 */
	public void inviteFriends(String json) {
		try {
			Log.i(TAG, "inviteFriends");
			JSONObject params = new JSONObject(json);
			if (requestDialog == null) {
				Log.i(TAG, "create requestDialog");
				requestDialog = new GameRequestDialog(m_activity);
				i<GameRequestDialog.Result> callback = new i<GameRequestDialog.Result>() {
					@Override
					public void onSuccess(GameRequestDialog.Result result) {
						Log.i(TAG, "invite success: " + result.a);
					}
					@Override
					public void onCancel() {
						Log.i(TAG, "invite cancel");
					}
					@Override
					public void onError(FacebookException error) {
						Log.e(TAG, "invite error: " + error.toString());
					}
				};
				// If setup in onActivityCreated failed and left the manager null, this check fails
				// and the throw is caught below.
				if (!(callbackManager instanceof e_2))
					throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
				requestDialog.e((e_2) callbackManager, callback);
			}
			GameRequestContent.c_2 builder = new GameRequestContent.c_2();
			builder.a = params.getString("message");
			builder.b = params.getString("title");
			builder.c = GameRequestContent.d_2.APP_NON_USERS;
			GameRequestContent content = new GameRequestContent(builder, null);
			requestDialog.d(content);
		} catch (Exception e) {
			Log.w(TAG, "inviteFriends failed: " + e.toString());
		}
	}
	
	/**
	 * Shares the URL parsed from the argument; the dialog is built once and reused, like the
	 * invite dialog.
	 */
	public void shareLink(String url) {
		try {
			if (shareDialog == null) {
				Log.i(TAG, "create shareDialog");
				shareDialog = new ShareDialog(m_activity);
				i<Sharer$Result> callback = new i<Sharer$Result>() {
					@Override
					public void onSuccess(Sharer$Result result) {
						Log.i(TAG, "share success: " + result);
					}
					@Override
					public void onCancel() {
						Log.i(TAG, "share cancel");
					}
					@Override
					public void onError(FacebookException error) {
						Log.e(TAG, "share error: " + error.toString());
					}
				};
				if (!(callbackManager instanceof e_2))
					throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
				q.i(shareDialog.d, (e_2) callbackManager, callback);
			}
			ShareLinkContent.b_2 builder = new ShareLinkContent.b_2();
			builder.a = Uri.parse(url);
			ShareLinkContent content = new ShareLinkContent(builder, null);
			shareDialog.d(content);
		} catch (Exception e) {
			Log.w(TAG, "shareLink failed: " + e.toString());
		}
	}

	/**
	 * Reports the target URI through an FBFetchAppLink response only when the link data and its
	 * URI are both non-null; otherwise nothing follows the pending that process returned.
	 */
	public void fetchAppLink() {
		Log.i(TAG, "fetchAppLink");
		try {
			Context context = m_activity;
			AppLinkData.a_2 callback = new AppLinkData.a_2() {
				@Override
				public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
					if (appLinkData != null) {
						Uri targetUri = appLinkData.a;
						if (targetUri != null) {
							Log.i(TAG, "onDeferredAppLinkDataFetched: " + appLinkData.toString());
							onFetchAppLinkResult(targetUri.toString());
						}
					}
				}
			};
			o0.f(context, "context");
			o0.f(callback, "completionHandler");
			String applicationId = m0.n(context);
			o0.f(applicationId, "applicationId");
			Context applicationContext = context.getApplicationContext();
			n.b().execute(new com.facebook.applinks.a_2(applicationContext, applicationId, callback));
		} catch (Exception e) {
			Log.w(TAG, "fetchAppLink failed: " + e.toString());
		}
	}
    
    /**
     * Matches command names exactly and returns null for any other. Invite and share return
     * success even when the action fails, since those failures are only logged.
     */
    @Override
	public String process(Activity activity, String cmd, String arg) {
		if (cmd.equals("FBLogin")) {
	    	Log.i(TAG, "FBLogin: " + (arg != null ? arg : "nil"));
			return logIn(arg);
		}
		if (cmd.equals("FBLogout")) {
			logOut();
			return "success";
		}
		if (cmd.equals("FBGetPlayer"))
			return getPlayer();
		if (cmd.equals("FBGetFriends"))
			return getFriends();
		if (cmd.equals("FBInviteFriends")) {
			inviteFriends(arg);
			return "success";
		}
		if (cmd.equals("FBShareURL")) {
			shareLink(arg);
			return "success";
		}
		if (cmd.equals("FBFetchAppLink")) {
			fetchAppLink();
			return "pending";
		}
		return null;
	}

}
