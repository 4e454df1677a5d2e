/*
 * Runs the launcher's uninstall confirmation for the package behind one shortcut. The owner calls
 * createDialog to build the view and cache its buttons and size fields. prepareDialog then fills
 * in the icon, name, version and wording, shows a single OK button for an app that cannot be
 * uninstalled, and requests the package sizes. Because the size observer reports through a binder
 * callback, it posts formatted strings to mHandler, which sets them on the thread that created it.
 * Pressing OK on an uninstallable app starts deletePackage behind a progress dialog, and either
 * button removes the managed dialog.
 */
package com.lge.simplehome.screencomponent;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.format.Formatter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lge.simplehome.Launcher;
import com.lge.simplehome.LauncherApplication;
import com.lge.simplehome.R;
import com.lge.simplehome.ShortcutInfo;

public class LGUninstallApp implements View.OnClickListener {
	private Launcher mLauncher;
	private ShortcutInfo mUninstallAppInfo;
	private ProgressDialog mProgressDialog;
	private PackageDeleteObserver mPackageDeleteObserver = new PackageDeleteObserver();
	private PkgSizeObserver mSizeObserver = new PkgSizeObserver();
	private TextView mTotalSize;
	private TextView mApplicationSize;
	private TextView mDataSize;
	private Button mOkButton;
	private Button mCancelButton;

	
	private static final int SET_APPLICATION_INFO_TEXT = 1;
	/**
	 * arg1 selects the field: 0 for total, 1 for code (application) size, 2 for data size. A null
	 * text leaves the field unchanged.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch(msg.what)
			{
			case SET_APPLICATION_INFO_TEXT:
				String sizeText = (String)msg.obj;
				if(sizeText != null && msg.arg1 == 0)
				{
					if(mTotalSize != null)
						mTotalSize.setText(sizeText);
				}
				else if(sizeText != null && msg.arg1 == 1 )
				{
					if(mApplicationSize != null)
						mApplicationSize.setText(sizeText);
				}
				else if(sizeText != null && msg.arg1 == 2 )
				{
					if(mDataSize != null)
						mDataSize.setText(sizeText);
				}
				break;
			}

		}
	};
	

	/**
	 * context must be the Launcher activity, or the cast throws.
	 */
	public LGUninstallApp(Context context, ShortcutInfo uninstallAppInfo) {
		mLauncher = (Launcher) context;
		mUninstallAppInfo = uninstallAppInfo;
	}

	public Dialog createDialog() {
		Dialog dialog = new Dialog(mLauncher);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		// Cancelling also removes the managed dialog, so the activity creates it again the next
		// time it is shown.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				cleanup();
			}
		});
		
		dialog.setContentView(R.layout.lg_delete_application);

		mOkButton = (Button) dialog.findViewById(R.id.button_ok);
		mCancelButton = (Button) dialog.findViewById(R.id.button_cancel);
		mOkButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);

		mTotalSize = (TextView) dialog.findViewById(R.id.total_size_text);
		mApplicationSize = (TextView) dialog
				.findViewById(R.id.application_size_text);
		mDataSize = (TextView) dialog.findViewById(R.id.data_size_text);

		return dialog;
	}

	public void onClick(View v) {
		// The package is removed only for OK on an app that is uninstallable; Cancel falls
		// straight through to cleanup.
		if (v.equals(mOkButton)) { // okay
			if (mUninstallAppInfo != null) {
				if (mUninstallAppInfo.isUninstallable()) {
					 mProgressDialog = ProgressDialog.show(mLauncher, "", mLauncher.getString(R.string.uninstall_progress_message), true);

					String packageName = mUninstallAppInfo.getIntent().getComponent()
							.getPackageName();

					PackageManager packageManager = mLauncher
							.getPackageManager();

					// If direct deletion is refused with a SecurityException, the progress dialog
					// is closed and the system uninstall screen is opened instead.
					try {
						packageManager.deletePackage(packageName,
								mPackageDeleteObserver, 0);
					} catch (SecurityException se) { // for crash handling. when
													// deletePackage is failed
													// (SecurityException)
						mProgressDialog.dismiss();
						deletePackageInUserMode(packageName);
					}

					// Clearing the info stops a repeated OK press from starting a second delete.
					mUninstallAppInfo = null;
				}
			}
		}

		// delete dialog
		cleanup();
	}

	private void cleanup() {
		// delete dialog (uninstall dialog id)
		mLauncher.removeDialog(Launcher.DIALOG_UNINSTALL);
	}

	public void prepareDialog(Dialog dialog) {
		if (mUninstallAppInfo != null) {
			TextView deleteTitle = (TextView) dialog
					.findViewById(R.id.delete_title);
			TextView deleteMessage = (TextView) dialog
					.findViewById(R.id.delete_message);
			ImageView appIcon = (ImageView) dialog.findViewById(R.id.app_icon);
			TextView appName = (TextView) dialog.findViewById(R.id.app_name);
			TextView appVersion = (TextView) dialog
					.findViewById(R.id.app_version);
			String versionName;

			PackageManager packageManager = mLauncher.getPackageManager();

			appIcon.setImageBitmap(mUninstallAppInfo
					.getIcon(((LauncherApplication) mLauncher
							.getApplicationContext()).getIconCache()));
			appName.setText(mUninstallAppInfo.getTitle());

			try {
				PackageInfo packageInfo = packageManager.getPackageInfo(
						mUninstallAppInfo.getIntent().getComponent()
								.getPackageName(), 0);
				versionName = packageInfo.versionName;
				// No version name leaves the version blank.
				appVersion.setText(versionName == null ? "" : mLauncher.getString(R.string.version_text,
						versionName));
			} catch (PackageManager.NameNotFoundException e) {
				appVersion.setText("");
			}

			if (!mUninstallAppInfo.isUninstallable()) { // system app
				deleteTitle.setText(R.string.delete_systemapp_title);
				deleteMessage.setText(R.string.delete_systemapp_message);
				dialog.findViewById(R.id.button_cancel)
						.setVisibility(View.GONE); // making the center
													// OK/Cancel buttons as
													// single OK button.
			} else {// User app
				deleteTitle.setText(R.string.menu_allapps_delete);
				deleteMessage.setText(R.string.delete_userapp_message);
				dialog.findViewById(R.id.button_cancel).setVisibility(
						View.VISIBLE);
			}

			// Asynchronous; the sizes arrive later in PkgSizeObserver, which fills the fields
			// cached by createDialog.
			packageManager.getPackageSizeInfo(mUninstallAppInfo.getIntent()
					.getComponent().getPackageName(), mSizeObserver);
		}
	}

	/**
	 * -1 gives empty text; any other byte count becomes a localized size string.
	 */
	private String getSizeStr(long size) {
		if (size == -1) {
			return "";
		}
		return Formatter.formatFileSize(mLauncher, size);
	}

	private void deletePackageInUserMode(String pkgName) {

		// A package: URI with ACTION_DELETE asks the system uninstaller to confirm and remove that
		// package.
		Uri packageURI = Uri.parse("package:" + pkgName);
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		mLauncher.startActivity(uninstallIntent);
	}

	/**
	 * Both callback forms dismiss the progress dialog; the result is not inspected.
	 */
	class PackageDeleteObserver extends IPackageDeleteObserver.Stub {
		public void packageDeleted(boolean succeeded) {
			 mProgressDialog.dismiss();
		}

		@Override
		public void packageDeleted(String packageName, int returnCode) throws RemoteException {
			 mProgressDialog.dismiss();
		}
	}

	class PkgSizeObserver extends IPackageStatsObserver.Stub {
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
			// Total is cache + code + data: 524,288 + 1,048,576 + 2,097,152 = 3,670,016 bytes
			// before formatting.
			long newTot = pStats.cacheSize + pStats.codeSize + pStats.dataSize;
			String totalSizeText = getSizeStr(newTot);
			// A field still null because createDialog has not run yet gets no message.
			if(mTotalSize != null )
			{
				Message msg = mHandler.obtainMessage(SET_APPLICATION_INFO_TEXT);
				msg.obj = totalSizeText;
				msg.arg1 = 0;
				mHandler.sendMessage(msg);
			}
			
			if(mApplicationSize != null )
			{
				Message msg = mHandler.obtainMessage(SET_APPLICATION_INFO_TEXT);
				msg.obj = getSizeStr(pStats.codeSize);
				msg.arg1 = 1;
				mHandler.sendMessage(msg);
			}

			if(mDataSize != null )
			{
				Message msg = mHandler.obtainMessage(SET_APPLICATION_INFO_TEXT);
				msg.obj = getSizeStr(pStats.dataSize);
				msg.arg1 = 2;
				mHandler.sendMessage(msg);
			}
		}	
	}
}
