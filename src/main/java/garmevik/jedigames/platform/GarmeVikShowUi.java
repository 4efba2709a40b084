/*
 * Entry points that open each SDK screen on the given activity's UI thread, so any thread can call
 * them. Each call builds a new screen and shows it; nothing is reused. Arguments needed inside the
 * Runnable are either captured as final parameters or first stored in static fields that the
 * Runnable reads when it runs.
 */
package garmevik.jedigames.platform;

import android.app.Activity;

public class GarmeVikShowUi {

	static void showLoginUI(final Activity context) {
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A new login screen is created on every call, so two calls in a row show two
				// screens.
				new GarmeVikActivityLogin(context).show();
			}
		});
	}

	static void showBindPhoneUI(final Activity context) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new GarmeVikActivityBindPhone(context).show();
			}
		});
	}

	/**
	 * The Runnable reads fgAccount when it runs, not when it is posted. If a second call happens
	 * before the first Runnable runs, both screens get the second account.
	 */
	static String fgAccount;
	static void showFindPWDUI(final Activity context, String account) {
		fgAccount = account;
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new GarmeVikActivityFindPwd(context, fgAccount).show();
			}
		});
	}

	static String fAccount;
	static String pCode;
	static void showNewPWDUI(final Activity context, String account, String phone_code) {
		// Like fgAccount, fAccount and pCode are only read when the posted Runnable runs, so the
		// latest call's values win.
		fAccount = account;
		pCode = phone_code;
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new GarmeVikActivityNewPwd(context, fAccount, pCode).show();
			}
		});
	}

	static void showRealVerifyUI(final Activity context) {
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				new GarmeVikActivityRealVerify(context).show();
			}
		});
	}

	static void showRegistUI(final Activity context) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new GarmeVikActivityRegist(context).show();
			}
		});
	}

	static void showRegistPreUI(final Activity context) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new GarmeVikActivityRegistPre(context).show();
			}
		});
	}

	static void showSecurityUI(final Activity context) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new GarmeVikActivitySecurity(context).show();
			}
		});
	}

	static boolean isImportant;
	static boolean isCompulsory;
	static void showAnnouncementUI(final Activity context, boolean important,
			boolean compulsory) {
		// These are static as well, so calls made in quick succession all show the latest pair of
		// flags.
		isImportant = important;
		isCompulsory = compulsory;
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new GarmeVikActivityAnnouncement(context, isImportant,
						isCompulsory).show();
			}
		});
	}

	static String name;
	static void showAuthenticationUI(final Activity context, String certifiUrl) {
		// name holds the certification URL, and it is read when the Runnable runs rather than when
		// it is posted.
		name = certifiUrl;
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new GarmeVikActivityAuthentication(context, name).show();
			}
		});
	}

	static void showIDCardInfo(final Activity context) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new GarmeVikActivityRealVerifyPre(context).show();
			}
		});
	}

	static void showVerifyUI(final Activity context,
			final GarmeVikCerficationCallback callback) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// callback is a final parameter captured directly, so unlike the static-field
				// methods, each call keeps its own callback.
				new GarmeVikActivityVerify2CP(context, callback).show();
			}
		});
	}

	static void showPhoneDetail(final Activity context) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new GarmeVikActivityPhoneDetail(context).show();
			}
		});
	}

	static void showUnbindPhone(final Activity context) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new GarmeVikActivityUnbind(context).show();
			}
		});
	}

	static void showChangePhone(final Activity context) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new GarmeVikActivityChangeBind(context).show();
			}
		});
	}

	static void showBindPre(final Activity context) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				new GarmeVikActivityBindPre(context).show();
			}
		});
	}

	static void showTips(final Activity context, final String msg) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// msg is captured as a final parameter too, so each tip keeps its own text.
				new GarmeVikDialogTips(context, msg).show();
			}
		});
	}
}
