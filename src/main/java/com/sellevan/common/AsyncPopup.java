/*
 * Shows an Android alert dialog for native code and reports its button presses and its closing
 * through a native handle, with every native call run on the game thread. The static show returns
 * the popup at once and builds the dialog later on the UI thread, so dismiss or dismissFromGame
 * can run before the dialog exists; m_closed, read under the object's monitor, makes show dismiss
 * such a late dialog straight away. The close callback is sent at most once, since the first
 * onClose to run zeroes m_delegate.
 */
package com.sellevan.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.GHL.Log;

public class AsyncPopup {
	private BaseActivity     m_activity = null;
	/**
	 * Native handle passed to each callback; zero once the close callback has run, after which no
	 * callback reaches native code.
	 */
	private long             m_delegate = 0;
	private AlertDialog      m_dialog   = null;
	/**
	 * Set once a close is requested from this side and never cleared.
	 */
	private boolean          m_closed   = false;
	
	public AsyncPopup(BaseActivity activity, long delegate) {
		m_activity = activity;
		m_delegate = delegate;
		m_closed   = false;
	}

	private void onCancelClick() {
		Log.d( "popup", "onCancelClick" );
		m_activity.runOnGameThread(new Runnable() {
			@Override
			public void run() {
				// Same lock as onClose, so the check and the native call cannot interleave with
				// the handle being zeroed.
				synchronized(AsyncPopup.this) {
					if (m_delegate != 0)
						onAlertDialogCancel(m_delegate);
				}
			}
		});
	}

	private void onCancel2Click() {
		m_activity.runOnGameThread(new Runnable() {
			@Override
			public void run() {
				synchronized(AsyncPopup.this) {
					if (m_delegate != 0)
						onAlertDialogCancel2(m_delegate);
				}
			}
		});
	}

	/**
	 * May be queued more than once, by the dismiss listener and by dismiss or dismissFromGame;
	 * only the first run sends the close.
	 */
	private void onClose() {
		Log.d( "popup", "onClose" );
		m_activity.runOnGameThread(new Runnable() {
			@Override
			public void run() {
				synchronized(AsyncPopup.this) {
					if (m_delegate != 0) {
						onAlertDialogClose(m_delegate);
						m_delegate = 0;
					}
				}
			}
		});
	}
	
	private void show(String title, String text, String btn, String btn2) {
		try {
			AlertDialog.Builder b;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				b = new AlertDialog.Builder(m_activity, android.R.style.Theme_Material_Dialog_Alert);
			else
				b = new AlertDialog.Builder(m_activity);
			b.setTitle(title);
			// Null text throws here and is caught below, so no dialog appears.
			if (!text.isEmpty())
				b.setMessage(text);
			b.setNegativeButton(btn, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					AsyncPopup.this.onCancelClick();
				}
			});
			if (btn2 != null) {
				b.setNeutralButton(btn2, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AsyncPopup.this.onCancel2Click();
					}
				});
			}
			final AlertDialog dialog = b.create();
			// Fires on every dismissal, including the one after a button press, so a click is
			// followed by the close callback as well.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					AsyncPopup.this.onClose();
				}
			});
			dialog.show();

			synchronized(this) {
				if (m_closed)
					dialog.dismiss();
				else
					m_dialog = dialog;
			}

		} catch (Exception e) {
			Log.w("dlg", "AsyncPopup show failed: " + e.toString());
		}
	}
	
	public void dismiss() {
		synchronized(this) {
			if (m_dialog != null) {
				m_dialog.dismiss();
				m_dialog = null;
			}
			if (m_closed)
				return;
			m_closed = true;

			onClose();
		}
	}
	
	public void dismissFromGame() {
		synchronized(this) {
			if (m_closed)
				return;
			m_closed = true;
			final AlertDialog dlg = m_dialog;
			m_dialog = null;
			if (dlg != null) {
				m_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dlg.dismiss();
					}
				});
			}
			onClose();
		}
	}
	
	static public AsyncPopup show(final BaseActivity activity, final String title, final String text, final String btn, final String btn2, long delegate) {
		final AsyncPopup popup = new AsyncPopup(activity, delegate);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				popup.show(title, text, btn, btn2);
			}
		});
		return popup;
	}

	native static private void onAlertDialogCancel(long del);
	native static private void onAlertDialogCancel2(long del);
	native static private void onAlertDialogClose(long del);
}
