/*
 * Supplies the app-specific pieces StorageUsageMainFragment asks for: the library utilities, the
 * tablet flag, the header view and the delete routine. Its popup menu maps the clear-data item to
 * a confirmation dialog. Confirming deletes the app's data directory, schedules the splash screen
 * through AlarmManager about one second later and ends the process.
 */
package melnevex.libv3.ui.base.fragments;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;

import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

import melnevex.lib.AppUtils;
import melnevex.lib.ui.dialog.ResetDialog;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import melnevex.lib.v3.setting.StorageUsageMainFragment;
import melnevex.lib.v3.setting.UsageStorageSettingHeader;
import melnevex.lib.v3.utils.BaseLibraryUtils;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.Splashscreen;
import melnevex.libv3.utilities.LibraryDownloadUtils;

public class UsageStorageFragment extends StorageUsageMainFragment {

  @Override
  public BaseLibraryUtils getLibraryUtils() {
    return LibraryDownloadUtils.getLibraryUtils();
  }

  @Override
  public boolean isTablet() {
    return com.appconfig.AppConfig.IS_TABLET;
  }

  @Override
  public UsageStorageSettingHeader getUsageDialogSettingView(Context context) {
    return new UsageStorageHeaderView(context);
  }

  @Override
  public boolean onSuccessDeleteItem(UsageItemTarget usageItemTarget) {
    // The result of deleteAndCleanIssueInfo is handed back to the base class as the success flag.
    return BaseLibraryUtils.getInstance().deleteAndCleanIssueInfo(usageItemTarget, true);
  }

  @Override
  public PopupMenuActionItem getPopupMenuActionItem() {
    int menuId = R.menu.menu_usage_storage;
    // LinkedHashMap keeps menu ids in insertion order; only the clear-data action is registered,
    // and its callback ignores the Void result and opens the confirmation.
    Map<Integer, AsyncResultAction<Void>> menus = new LinkedHashMap<>();

    AsyncResultAction<Void> resultCallback = new AsyncResultAction<Void>() {
      @Override
      public void onResult(Void aVoid) {
        showClearConfirm();
      }
    };

    menus.put(R.id.action_clear_app_data, resultCallback);

    return new PopupMenuActionItem(menuId, menus);
  }


  protected void clearAppData() {
    // Builds the app's private data directory path from the package name and deletes its whole
    // contents before restarting.
    File moRootDirectory = new File("/data/data/" + getActivity().getPackageName());
    AppUtils.deleteRecursively(moRootDirectory);

    restartApp();
  }

  private void showClearConfirm() {
    ResetDialog.ResetCallback resetCallback = new ResetDialog.ResetCallback() {
      @Override
      public void onConfirmed() {
        clearAppData();
      }
    };


    ResetDialog.newInstance(resetCallback, getResources().getColor(R.color.reset_dialog_color))
            .show(getChildFragmentManager(), "");

  }


  private void restartApp() {

    AlarmManager alm = (AlarmManager) getActivity().getApplication().getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(getActivity(), Splashscreen.class);
    PendingIntent pend = PendingIntent.getActivity(getActivity(), 0, intent, 0);

    // The alarm fires 1000 ms after now in wall-clock time, so the splash screen starts after this
    // process has exited.
    alm.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, pend);
    getActivity().finish();
    System.exit(0);
    Process.killProcess(Process.myPid());
  }
}
