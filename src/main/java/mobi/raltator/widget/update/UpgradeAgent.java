/*
 * Checks a remote URL for a newer app version in the background and, after user confirmation, gets
 * the new APK downloaded and installed. checkUpdate starts CheckUpdateAppTask, whose
 * doInBackground calls UpdateAppService.checkNewVersion and whose onPostExecute reads the version
 * details from the result's models and stores three of them in this agent's fields. A supplied
 * listener receives those details instead; with no listener, install runs only when the remote
 * version code is higher than the installed one. install shows a confirmation dialog; on confirm,
 * strict updates download in the foreground through FileDownloader and then open the package
 * installer, while other update types hand the download to UpdateApkService.
 */
package mobi.raltator.widget.update;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import java.io.File;

import mobi.raltator.widget.update.biz.exception.ServiceException;
import mobi.raltator.widget.update.biz.result.ResultSupport;
import mobi.raltator.widget.update.controller.service.UpdateAppService;
import mobi.raltator.widget.update.controller.service.impl.UpdateAppServiceImpl;
import mobi.raltator.widget.update.service.UpdateApkService;
import mobi.raltator.widget.update.ui.widget.dialog.BaiduUpgradeDialog;
import mobi.raltator.widget.update.util.ApkInfoHelper;
import mobi.raltator.widget.update.util.FileDownloader;

public class UpgradeAgent {
	/**
	 * download is ready
	 */
	public static final String UPDATE_READY_RESPONSE = "mobi.raltator.widget.update.UPDATE_READY_RESPONSE";

	/**
	 * UPDATE_STRATEGY_EASY [download by the update service]
	 */
	public static final int UPDATE_STRATEGY_EASY = 1;

	/**
	 * UPDATE_STRATEGY_OPTIONAL [download by the update service]
	 */
	public static final int UPDATE_STRATEGY_OPTIONAL = 2;

	/**
	 * UPDATE_STRATEGY_STRICT [download in foreground with a non-cancelable progress dialog]
	 */
	public static final int UPDATE_STRATEGY_STRICT = 3;

	/**
	 * Used for string lookups, both dialogs, starting the installer activity and starting the
	 * download service.
	 */
	private Context context;

	private String apkName;

	/**
	 * One progress dialog, created once in the constructor with mode 0, shared by every strict
	 * download this agent starts; confirmation dialogs use mode 1 and are created per install
	 * call.
	 */
	private BaiduUpgradeDialog mProgressingDialog;
	/**
	 * Set from the last successful check in onPostExecute; install reads its own parameters, not
	 * these fields.
	 */
	private String downloadURL;
	private String apkVersion;
	/**
	 * Stays UPDATE_STRATEGY_EASY until a check succeeds and overwrites it with the server's value.
	 */
	private int updateType = UPDATE_STRATEGY_EASY;
	private UpdateAppService service;

	public UpgradeAgent(Context context, String apkName) {
		
		this.service = new UpdateAppServiceImpl(context);

		this.context = context;
		this.apkName = apkName;
		
		this.mProgressingDialog = new BaiduUpgradeDialog(context, 0);
	}

	/**
	 * Returns at once; the network check runs on an AsyncTask, and the listener, which may be
	 * null, is called on the main thread from onPostExecute.
	 */
	public void checkUpdate(String updateUrl,OnGetUpdateInfoLinstener onGetUpdateInfo) {
		new CheckUpdateAppTask(onGetUpdateInfo).execute(new String[] { updateUrl });
	}

	/**
	 * A new confirmation dialog is built on each call, and nothing is downloaded until its
	 * positive button is pressed.
	 */
	public void install(int version, String apkVersion, String downloadUrl,
			String updateInfo, final int updateType) {
		final BaiduUpgradeDialog mUpdateConfirmDialog = new BaiduUpgradeDialog(
				context, 1);
		mUpdateConfirmDialog.setMessage(R.string.baidu_upgrade_dialog_default_message);
		mUpdateConfirmDialog.setPositiveButton(
				context.getString(R.string.baidu_upgrade_dialog_btn_sure),
				new BaiduUpgradeDialog.BeautyDialogPositiveButtonListener() {
					@Override
					public void onPositiveButtonDown() {
						mUpdateConfirmDialog.dismiss();
						
						// Only the strict strategy downloads in the foreground; the easy and
						// optional strategies both go to the service branch below.
						if(updateType == UPDATE_STRATEGY_STRICT){
							// Non-cancelable, so the user cannot dismiss the progress dialog while
							// a strict update is downloading.
							mProgressingDialog.setCancelable(false);
							mProgressingDialog.setMessage(R.string.baidu_start_to_download);
							mProgressingDialog.show();
							
							final FileDownloader fileDownloader = new FileDownloader(context, downloadUrl, apkName, apkVersion);
							
							fileDownloader.setOnDownloadListener(new FileDownloader.OnDownloadListener() {
								@Override
								public void onDownloading(int progress) {
									// Rewrites the dialog text on each progress report, for
									// example progress 42 shows the downloaded label followed by
									// ":42%".
									mProgressingDialog.setMessage(context.getResources()
											.getString(R.string.baidu_downloaded) + ":" + progress + "%");
								}
								
								@Override
								public void onDownloaded(File saveFile) {
									mProgressingDialog.dismiss();
									
								    Intent intent = new Intent(Intent.ACTION_VIEW);
								    // The APK MIME type makes the system route this ACTION_VIEW
								    // intent to the package installer for the saved file.
								    intent.setDataAndType(Uri.fromFile(fileDownloader.getSaveFile()), "application/vnd.android.package-archive");
								    // Starting an activity from a Context that may not be an
								    // Activity requires FLAG_ACTIVITY_NEW_TASK.
								    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								    
								    context.startActivity(intent);
								}
								
								@Override
								public void onFailed(File saveFile) {
									// On failure the progress dialog is dismissed and a toast is
									// shown; no retry is attempted.
									mProgressingDialog.dismiss();
									
									Toast.makeText(context, R.string.baidu_upgrade_dialog_download_failed, Toast.LENGTH_SHORT).show();
								}
							});
							
							fileDownloader.startDownload();
						}else{
							// The download details travel to UpdateApkService as intent extras
							// under these string keys.
							Intent updateIntent = new Intent(context, UpdateApkService.class);
							updateIntent.putExtra("apkName", apkName);
							updateIntent.putExtra("apkVersion", apkVersion);
							updateIntent.putExtra("downloadURL", downloadUrl);
							updateIntent.putExtra("updateType", updateType);
							context.startService(updateIntent);
						}
					}
				});
		mUpdateConfirmDialog.setNegativeButton(
				context.getString(R.string.baidu_upgrade_dialog_btn_cancel),
				new BaiduUpgradeDialog.BeautyDialogNegativeButtonListener() {
					@Override
					public void onNegativeButtonDown() {
						mUpdateConfirmDialog.dismiss();
					}
				});
		// Replaces the default message set earlier, so the server's update notes are what the user
		// sees.
		mUpdateConfirmDialog.setMessage(updateInfo);
		mUpdateConfirmDialog.show();
	}

	private class CheckUpdateAppTask extends
			AsyncTask<String, Void, ResultSupport> {
		private OnGetUpdateInfoLinstener onGetUpdateInfoLinstener; 
		
		public CheckUpdateAppTask(OnGetUpdateInfoLinstener onGetUpdateInfoLinstener) {
			this.onGetUpdateInfoLinstener = onGetUpdateInfoLinstener;
		}

		@Override
		protected ResultSupport doInBackground(String... params) {
			// Stays null when checkNewVersion throws, which onPostExecute treats like a failed
			// check: no callback and no dialog.
			ResultSupport result = null;
			try {
				// params[0] is the single update URL that checkUpdate passes to execute.
				result = service.checkNewVersion(params[0]);
			} catch (ServiceException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultSupport result) {
			if(result != null && result.isSuccess()){
				
				// The model keys must match what the service puts into the result; the version
				// code and update type are unboxed from Integer.
				int version = (Integer) result.getModel("version");
				String updateInfo = (String) result.getModel("updateInfo");
				apkVersion = (String) result.getModel("versionName");
				downloadURL = (String) result.getModel("url");
				updateType = (Integer) result.getModel("updateType");
				
				// If update callback use that, else use default install[if need]. 
				if(onGetUpdateInfoLinstener != null){
					// The listener gets the details whether or not the version is newer, so any
					// version comparison is left to it.
					onGetUpdateInfoLinstener.onGetUpdateInfo(version, apkVersion, downloadURL, updateInfo, updateType);
				}else if (version > ApkInfoHelper.getVersionCode(context)) {
					install(version, apkVersion, downloadURL, updateInfo, updateType);
				}
			}
		}
	}
	
	
	/**
	 * Lets callers handle the fetched update details themselves instead of the built-in install
	 * flow.
	 */
	public interface OnGetUpdateInfoLinstener{
		void onGetUpdateInfo(int version, String apkVersion, String downloadUrl, String updateInfo, int updateType); 
	}
}
