/*
 * Connects the native game code to Google Play Games sign-in, player data, friends, leaderboards
 * and achievements. Requests arrive as string keys in process, which answers at once with a
 * status, JSON or null, while results of Play tasks are pushed later through nativeResponse under
 * the same key. Sign-in passes from sign_in (or, for the sign-in screen, onActivityResult) through
 * handleSignInResult and processFinishedTask, which store m_account, to load_player and
 * process_load_player, which store m_player and report GPSLogin. Scores, achievements and screens
 * need m_player. onActivityResult consumes this extension's own request codes and retries sign-in
 * or friend loading after a successful resolution.
 */
package com.jalsatix;

import android.accounts.Account;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import common.util.text.helpers.Strings;
import c.d.b.c.e.j.b_2;
import c.d.b.c.e.l.m;
import c.d.b.c.i.c_2;
import c.d.b.c.j.j.f0;
import c.d.b.c.j.j.f_2;
import c.d.b.c.j.j.g_2;
import c.d.b.c.j.j.i;
import c.d.b.c.j.j.j;
import c.d.b.c.j.j.n;
import c.d.b.c.o.b0;
import c.d.b.c.o.d_2;

import com.GHL.Log;
import com.facebook.login.p;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.GoogleSignInOptionsExtensionParcelable;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerRef;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GPSPlatformExtension extends PlatformExtension {

	/**
	 * These codes are matched again in onActivityResult. They must not clash with other
	 * extensions' codes, because the activity hands a result to the first extension that returns
	 * true.
	 */
	private static final int RC_SIGN_IN = 9001;
	private static final int REQUEST_LEADERBOARD = 9002;
	private static final int REQUEST_ACHIEVEMENTS = 9003;
	private static final int REQUEST_RESOLVE_FRIENDS = 9004;
	private static final int REQUEST_RESOLVE_PLAYER = 9005;

	private static final String TAG = "GPGS";

	/**
	 * Null until onActivityCreated stores the activity; every Play client, dialog and launched
	 * intent below uses it.
	 */
	private Activity m_activity = null;
	private GoogleSignInClient m_signin_client = null;
	/**
	 * m_account is set in processFinishedTask and m_player in process_load_player; logout and stop
	 * clear both.
	 */
	private GoogleSignInAccount m_account = null;
	private Player m_player = null;

	/**
	 * When task.o() is true, the account is handled now and its outcome returned. Otherwise a
	 * listener takes over and true is returned at once, so a later failure reaches the native side
	 * as GPSLogin failed rather than through the return value.
	 */
	private boolean handleSignInResult(Task<GoogleSignInAccount> completedTask) {
		if (completedTask.o()) {
			return processFinishedTask(completedTask);
		} else {
			completedTask.b(new d_2<GoogleSignInAccount>() {
				@Override
				public void onComplete(Task<GoogleSignInAccount> task) {
					if (!processFinishedTask(task)) {
						nativeResponse("GPSLogin", "failed");
					}
				}
			});
		}
		return true;
	}

	/**
	 * Second sign-in step: it builds a player client from m_account and passes the task to
	 * process_load_player, either directly or through a listener on c.d.b.c.o.i.a. Any exception,
	 * including from the cast to b0, ends with GPSLogin failed.
	 */
	private void load_player() {
		try {
			Log.i(TAG, "load_player");
			m.j(m_account, "GoogleSignInAccount must not be null");
			i player_client = new i(m_activity, c_2.a(m_account));
			Task<Player> task = player_client.c(0, c.d.b.c.c.a_2.c3(j.a));
			if (task.o()) {
				process_load_player(task);
			} else {
				d_2<Player> listener = new d_2<Player>() {
					@Override
					public void onComplete(Task<Player> task) {
						process_load_player(task);
					}
				};
				b0<Player> btask = (b0<Player>) task;
				btask.c(c.d.b.c.o.i.a, listener);
			}
		} catch (Exception e) {
			Log.e(TAG, Strings.builder("signIn failed: ").append(e.toString()).toString());
			nativeResponse("GPSLogin", "failed");
		}
	}

	/**
	 * m_account is assigned before the check, so a null result or a thrown b_2 leaves it null or
	 * unchanged. True means load_player has been started and will send the GPSLogin answer.
	 */
	private boolean processFinishedTask(Task<GoogleSignInAccount> task) {
		try {
			m_account = task.l(b_2.class);
			if (m_account == null) {
				return false;
			}
			load_player();
			return true;
		} catch (b_2 e) {
			StringBuilder string_builder = Strings.builder("signIn failed: ").append(e.a.b).append("/");
			string_builder.append(p.m(e.a.b));
			Log.e(TAG, string_builder.toString());
		}
		return false;
	}

	/**
	 * Turns the loaded friends into a JSON array pushed as GPSGetFriends; each failure path pushes
	 * "[]" instead.
	 */
	private void process_load_friends(Task<c.d.b.c.i.a_2<c.d.b.c.i.d_2>> task) {
		try {
			c.d.b.c.i.a_2<c.d.b.c.i.d_2> metadata_buffer = task.l(b_2.class);
			c.d.b.c.i.d_2 metadata = metadata_buffer.a;
			JSONArray array = new JSONArray();
			int count = metadata.getCount();
			Log.i(TAG, "process_load_friends: " + count);
			for (int i = 0; i < count; ++i) {
				// Each entry is a PlayerRef at index i of metadata.a; e.g. two friends, only the
				// first with an icon, give [{"name":…,"id":…,"avatar":…},{"name":…,"id":…}].
				Player item = new PlayerRef(metadata.a, i);
				JSONObject item_json = new JSONObject();
				item_json.put("name", item.P());
				item_json.put("id", item.E0());
				boolean have_icon = item.N() != null;
				if (have_icon) {
					item_json.put("avatar", item.N().toString());
				}
				array.put(item_json);
			}
			nativeResponse("GPSGetFriends", array.toString());
		} catch (c.d.b.c.e.j.j e) {
			Log.e(TAG, "process_load_friends() failed, resolvable");
			// Starts resolution with REQUEST_RESOLVE_FRIENDS but still answers "[]" now. On
			// RESULT_OK, onActivityResult calls get_friends again, so a second GPSGetFriends
			// message can follow.
			try {
				e.a(m_activity, REQUEST_RESOLVE_FRIENDS);
			} catch (Exception e2) {
				Log.e(TAG, e2.toString());
			}
			nativeResponse("GPSGetFriends", "[]");
		} catch (Exception e) {
			Log.e(TAG, Strings.builder("process_load_friends() failed! ").append(e.toString()).toString());
			nativeResponse("GPSGetFriends", "[]");
		}
	}

	/**
	 * Last sign-in step: GPSLogin success is sent only for a non-null player.
	 */
	private void process_load_player(Task<Player> task) {
		try {
			m_player = task.l(b_2.class);
			if (m_player == null) {
				nativeResponse("GPSLogin", "failed");
			} else {
				nativeResponse("GPSLogin", "success");
			}

		} catch (c.d.b.c.e.j.j e) {
			Log.e(TAG, Strings.builder("signIn failed, resolvable: ").append(e.toString()).toString());
			try {
				// Failed is reported at once. A RESULT_OK resolution makes onActivityResult retry
				// sign_in(false), which can still push success later.
				e.a(m_activity, REQUEST_RESOLVE_PLAYER);
			} catch (Exception e2) {
				Log.e(TAG, e2.toString());
			}

			nativeResponse("GPSLogin", "failed");
		} catch (b_2 e) {
			StringBuilder string_builder = Strings.builder("signIn failed: ").append(e.a.b).append("/");
			string_builder.append(p.m(e.a.b));
			Log.e(TAG, string_builder.toString());

			nativeResponse("GPSLogin", "failed");
		}
	}

	/**
	 * True once the request is made, false when it can't be (not signed in). The list reaches the
	 * native side only through nativeResponse("GPSGetFriends", ...).
	 */
	public boolean get_friends() {
		try {
			Log.i(TAG, "get_friends");
			m.j(m_account, "GoogleSignInAccount must not be null");
			i player_client = new i(m_activity, c_2.a(m_account));
			Task<c.d.b.c.i.a_2<c.d.b.c.i.d_2>> task = player_client
					.c(0, c.d.b.c.c.a_2.c3(new c.d.b.c.j.j.k("friends_all", 100, false)));
			// Same pattern as load_player: the task is handled now or by a listener, true is
			// returned either way, and the list arrives later as a message.
			if (task.o()) {
				process_load_friends(task);
			} else {
				d_2<c.d.b.c.i.a_2<c.d.b.c.i.d_2>> listener = new d_2<c.d.b.c.i.a_2<c.d.b.c.i.d_2>>() {
					public void onComplete(Task<c.d.b.c.i.a_2<c.d.b.c.i.d_2>> task) {
						process_load_friends(task);
					}
				};
				b0<c.d.b.c.i.a_2<c.d.b.c.i.d_2>> btask = (b0<c.d.b.c.i.a_2<c.d.b.c.i.d_2>>) task;
				btask.c(c.d.b.c.o.i.a, listener);
			}
			return true;
		} catch (Exception e) {
			Strings.logWarning(e, Strings.builder("get_friends() failed! "), TAG);
		}
		return false;
	}

	/**
	 * Returns id and name, plus avatar when m_player.r0() is true. It returns null before sign-in
	 * completes or on error, and process passes that null on, so the activity treats GPSGetPlayer
	 * as unhandled and asks the next extension.
	 */
	public String get_player() {
		try {
			if (m_player != null) {
				JSONObject result = new JSONObject();
				result.put("id", m_player.E0());
				result.put("name", m_player.P());
				if (m_player.r0()) {
					result.put("avatar", m_player.N().toString());
				}

				return result.toString();
			} else {
				return null;
			}
		} catch (Exception e) {
			Strings.logWarning(e, Strings.builder("get_player() failed! "), TAG);
		}
		return null;
	}

	public boolean is_available() {
		boolean result = false;
		try {
			// Only a result of 0 counts as available; any exception leaves false.
			result = c.d.b.c.e.c_2.d.c(m_activity) == 0;
		} catch (Exception e) {
		}
		return result;
	}

	public void logout() {
		try {
			// Without a client, state is cleared but no GPSLogout message is sent, although
			// process still answers success.
			if (m_signin_client == null) {
				m_account = null;
				m_player = null;
				return;
			}
			Task<Void> task = m_signin_client.f();
			if (task.o()) {
				m_account = null;
				m_player = null;

				Log.i(TAG, "logOut complete immediately");
				nativeResponse("GPSLogout", "success");
			} else {
				// The listener clears state and reports success whatever the task's outcome.
				d_2<Void> listener = new d_2<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						m_account = null;
						m_player = null;
						nativeResponse("GPSLogout", "success");
						Log.i(TAG, "logOut complete");
					}
				};
				b0<Void> btask = (b0<Void>) task;
				btask.c(c.d.b.c.o.i.a, listener);
			}
		} catch (Exception e) {
			Strings.logWarning(e, Strings.builder("logOut error: "), TAG);
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		// The activity's static list shares this extension instance, so the most recently created
		// activity is kept; nothing here clears it on destroy.
		m_activity = activity;
	}

	@Override
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

		if (requestCode == RC_SIGN_IN) {
			Log.i(TAG, "onActivityResult : " + requestCode + "/" + resultCode);
			// Rebuilds the result from the intent extras. A null intent or a missing account gives
			// no account and the extra status, or Status.j when that status is absent; an account
			// present gives Status.g.
			c.d.b.c.b.a.d.a_2 result;
			if (intent == null) {
				result = new c.d.b.c.b.a.d.a_2(null, Status.j);
			} else {
				Status status = (Status) intent.getParcelableExtra("googleSignInStatus");
				GoogleSignInAccount account = (GoogleSignInAccount) intent.getParcelableExtra("googleSignInAccount");
				if (account == null) {
					if (status == null) {
						status = Status.j;
					}

					result = new c.d.b.c.b.a.d.a_2(null, status);
				} else {
					result = new c.d.b.c.b.a.d.a_2(account, Status.g);
				}
			}

			GoogleSignInAccount account = result.b;
			// L(account) is used only when result.a.f0() is true and an account exists; otherwise
			// K(N(result.a)) wraps the status.
			Task<GoogleSignInAccount> signInTask = (result.a.f0() && account != null) ? c.d.b.c.c.a_2.L(account)
					: c.d.b.c.c.a_2.K(c.d.b.c.c.a_2.N(result.a));

			// False means failure was known at once; true leaves the answer to load_player or the
			// listener.
			if (!handleSignInResult(signInTask)) {
				nativeResponse("GPSLogin", "failed");
			}

			return true;
		}
		// Results from the leaderboard and achievement screens are consumed with no further
		// action.
		if (requestCode == REQUEST_LEADERBOARD) {
			return true;
		}
		if (requestCode == REQUEST_ACHIEVEMENTS) {
			return true;
		}
		// The retry happens only on RESULT_OK and is silent; its return value is not passed on, so
		// the failed answer already sent stands unless sign-in later succeeds.
		if (requestCode == REQUEST_RESOLVE_PLAYER) {
			if (resultCode == Activity.RESULT_OK) {
				sign_in(false);
			}

			return true;
		}
		if (requestCode == REQUEST_RESOLVE_FRIENDS) {
			if (resultCode == Activity.RESULT_OK) {
				get_friends();
			}
			return true;
		}

		return false;
	}

	@Override
	public String process(final Activity activity, String key, String param) {
		// param must not be null. Only "force_ui" selects the interactive flow, and progress means
		// the outcome arrives later as a GPSLogin message.
		if (key.equals("GPSLogin")) {
			return sign_in(param.equals("force_ui")) ? "progress" : "failed";
		}
		if (key.equals("GPSGetPlayer")) {
			return get_player();
		}
		// Success only means the requests were issued; the returned tasks are not checked.
		if (key.equals("GPSSendScores")) {
			return send_scores(param) ? "success" : "failed";
		}
		if (key.equals("GPSSendAchievements")) {
			return send_achievements(param) ? "success" : "failed";
		}
		if (key.equals("GPSLogout")) {
			logout();
			return "success";
		}
		if (key.equals("GPSGetFriends")) {
			return get_friends() ? "progress" : "failed";
		}
		// Answers success even when show_ui does nothing, e.g. before sign-in or for an unknown
		// screen name.
		if (key.equals("GPSShowUI")) {
			show_ui(param);
			return "success";
		}

		return null;
	}

	/**
	 * Launches the screen intent once the task has its result; code picks the onActivityResult
	 * branch that consumes the screen's result.
	 */
	public void process_ui(Task<Intent> task, final int code) {
		if (task.o()) {
			show_ui(task, code);
		} else {
			task.b(new d_2<Intent>() {
				@Override
				public void onComplete(Task<Intent> task) {
					show_ui(task, code);
				}
			});
		}
	}

	/**
	 * Takes a JSON object of achievement id to progress and issues one f0 request for each value
	 * of at least 100; e.g. {"a":100,"b":40} sends only "a". It returns false without a signed-in
	 * player.
	 */
	public boolean send_achievements(String value) {
		try {
			if (m_player == null) {
				return false;
			}

			m.j(m_account, "GoogleSignInAccount must not be null");
			c.d.b.c.e.j.c_2 client = new n(m_activity, c_2.a(m_account));
			JSONObject params = new JSONObject(value);
			Iterator<String> it = params.keys();
			while (it.hasNext()) {
				String achievement = it.next();
				// A non-numeric value throws, so the method returns false even though requests for
				// earlier keys were already issued.
				long progress = params.getLong(achievement);
				if (progress >= 100) {
					Log.i(TAG, "send_achievements : " + achievement);
					client.c(1, c.d.b.c.c.a_2.c3(new f0(achievement)));
				}
			}
			return true;
		} catch (Exception e) {
			Strings.logWarning(e, Strings.builder("send_scores() failed! "), TAG);
		}
		return false;
	}

	/**
	 * Takes a JSON object of leaderboard id to score and submits every entry; e.g. {"lb1":1500}
	 * issues one h_2 request for "lb1" with 1500. A non-numeric score stops the remaining entries
	 * and returns false.
	 */
	public boolean send_scores(String value) {
		try {
			if (m_player == null) {
				return false;
			}
			m.j(m_account, "GoogleSignInAccount must not be null");
			c.d.b.c.e.j.c_2 client = new g_2(m_activity, c_2.a(m_account));
			JSONObject params = new JSONObject(value);
			Iterator<String> it = params.keys();
			while (it.hasNext()) {
				String leaderboardId = it.next();
				long score = params.getLong(leaderboardId);
				Log.i(TAG, "send_scores : " + leaderboardId + "->" + score);
				c.d.b.c.j.j.h_2 submitScore = new c.d.b.c.j.j.h_2(leaderboardId, score);
				c.d.b.c.e.j.n.p.a_2 callBuilder = c.d.b.c.e.j.n.p.a();
				callBuilder.a = new c.d.b.c.j.j.c_2(submitScore);
				client.c(1, callBuilder.a());
			}
			return true;
		} catch (Exception e) {
			Strings.logWarning(e, Strings.builder("send_scores() failed! "), TAG);
		}
		return false;
	}

	public void show_error(final int code, final int requestCode) {
		Dialog dialog = GooglePlayServicesUtil.getErrorDialog(code, m_activity, requestCode);
		if (dialog != null) {
			dialog.show();
		}
	}

	/**
	 * A null intent or a b_2 failure launches nothing.
	 */
	public void show_ui(Task<Intent> task, int code) {
		try {
			Intent intent = task.l(b_2.class);
			if (intent != null) {
				m_activity.startActivityForResult(intent, code);
			}
		} catch (b_2 e) {
			Log.e(TAG, Strings.builder("failed getResult for show_ui").append(e.toString()).toString());
		}
	}

	/**
	 * True leaves the outcome to a later GPSLogin message; false means sign-in could not start.
	 */
	public boolean sign_in(boolean use_ui) {
		try {
			if (is_available()) {
				Log.i(TAG, "sign_in, use_ui: " + use_ui);

				// copy of the default games sign-in options, built field by field
				GoogleSignInOptions defaults = GoogleSignInOptions.r;
				if (defaults == null) {
					throw new NullPointerException("null reference");
				}
				HashSet<Scope> scopes = new HashSet<Scope>(defaults.b);
				boolean serverAuthCodeRequested = defaults.f;
				boolean forceCodeForRefreshToken = defaults.g;
				boolean idTokenRequested = defaults.e;
				String serverClientId = defaults.h;
				Account account = defaults.d;
				String hostedDomain = defaults.j;
				Map<Integer, GoogleSignInOptionsExtensionParcelable> extensions = GoogleSignInOptions.L0(defaults.k);
				String logSessionId = defaults.l;
				if (scopes.contains(GoogleSignInOptions.p)) {
					Scope scope = GoogleSignInOptions.o;
					if (scopes.contains(scope)) {
						scopes.remove(scope);
					}
				}
				if (idTokenRequested && (account == null || !scopes.isEmpty())) {
					scopes.add(GoogleSignInOptions.n);
				}
				GoogleSignInOptions gso = new GoogleSignInOptions(3, new ArrayList<Scope>(scopes), account,
						idTokenRequested, serverAuthCodeRequested, forceCodeForRefreshToken, serverClientId,
						hostedDomain, extensions, logSessionId);
				// Each call replaces the client, so logout acts on the one from the latest
				// sign-in.
				m_signin_client = new GoogleSignInClient(m_activity, gso);

				// Silent flow: false only when the completed task has already failed.
				if (!use_ui) {
					Task<GoogleSignInAccount> task = m_signin_client.g();
					if (!handleSignInResult(task)) {
						return false;
					}
				} else {
					// Interactive flow: the result comes back through onActivityResult under
					// RC_SIGN_IN.
					Intent intent = m_signin_client.e();
					Log.i(TAG, "start sign in activity");
					m_activity.startActivityForResult(intent, RC_SIGN_IN);
				}
				return true;
			} else {
				// With Play services unavailable, silent sign-in simply fails. The interactive
				// flow shows a recoverable-error dialog on the UI thread, or show_error's dialog,
				// both under RC_SIGN_IN, and still returns false.
				if (!use_ui) {
					return false;
				}
				int code = c.d.b.c.e.c_2.d.c(m_activity);
				Log.w(TAG, "sign_in !is_available " + code);
				if (c.d.b.c.e.g_2.isUserRecoverableError(code)) {
					Log.i(TAG, "sign_in isUserResolvableError");
					final int finalCode = code;
					m_activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							Dialog dialog = c.d.b.c.e.c_2.d.e(m_activity, finalCode, RC_SIGN_IN, null);
							if (dialog != null) {
								dialog.show();
							}

						}
					});
				} else {
					show_error(code, RC_SIGN_IN);
				}
			}
		} catch (Exception e) {
			Strings.logWarning(e, Strings.builder("sign_in failed: "), TAG);
		}
		return false;
	}

	/**
	 * Drops the local client and sign-in state without a sign-out request or a GPSLogout message.
	 */
	public void stop() {
		m_signin_client = null;
		m_account = null;
		m_player = null;
	}

	/**
	 * Needs a signed-in player. Only "leaderboards" and "achievements" open a screen through
	 * process_ui.
	 */
	public void show_ui(String what) {
		try {
			if (m_player == null) {
				Log.e(TAG, "show_ui() failed! not connected");
				return;
			}

			if (what.equals("leaderboards")) {
				m.j(m_account, "GoogleSignInAccount must not be null");
				c.d.b.c.e.j.c_2 client = new g_2(m_activity, c_2.a(m_account));
				c.d.b.c.e.j.n.n showLeaderboards = f_2.a;
				c.d.b.c.e.j.n.p.a_2 callBuilder = c.d.b.c.e.j.n.p.a();
				callBuilder.a = new c.d.b.c.j.j.c_2(showLeaderboards);
				Task<Intent> task = client.c(0, callBuilder.a());
				process_ui(task, REQUEST_LEADERBOARD);
			} else if (what.equals("achievements")) {
				m.j(m_account, "GoogleSignInAccount must not be null");
				c.d.b.c.e.j.c_2 client = new n(m_activity, c_2.a(m_account));
				Task<Intent> task = client.c(0, c.d.b.c.c.a_2.c3(c.d.b.c.j.j.m.a));
				process_ui(task, REQUEST_ACHIEVEMENTS);
			}
		} catch (Exception e) {
			Strings.logWarning(e, Strings.builder("show_ui() failed! "), TAG);
		}
	}

}
