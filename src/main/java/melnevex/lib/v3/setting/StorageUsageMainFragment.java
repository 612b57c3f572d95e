package melnevex.lib.v3.setting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melnevex.lib.DateFormatter;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.v3.data.adapter.usagestorage.ReadDownloadedBookListener;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;
import melnevex.lib.v3.utils.BaseLibraryUtils;
import melnevex.lib.v3.utils.Utils;

/**
 * The storage screen: how much space the downloaded items take, and the items themselves; each
 * can be pinned (kept when space is freed) or deleted. The app gives the library utils, the
 * header view and the screen's menu.
 */
public abstract class StorageUsageMainFragment extends Fragment {

    /** The screen's menu and what each of its items does. */
    public static class PopupMenuActionItem {

        private final int menuId;
        private final Map<Integer, AsyncResultAction<Void>> actions;

        public PopupMenuActionItem(int menuId, Map<Integer, AsyncResultAction<Void>> actions) {
            this.menuId = menuId;
            this.actions = actions;
        }

        public int getMenuId() {
            return menuId;
        }

        public Map<Integer, AsyncResultAction<Void>> getActions() {
            return actions;
        }
    }

    private final List<UsageItemTarget> items = new ArrayList<>();
    private StorageUsageFragmentAdapter adapter;
    private UsageStorageSettingHeader header;

    public abstract BaseLibraryUtils getLibraryUtils();

    public abstract boolean isTablet();

    public abstract UsageStorageSettingHeader getUsageDialogSettingView(Context context);

    /** Deletes the item's files; true when it is gone. */
    public abstract boolean onSuccessDeleteItem(UsageItemTarget usageItemTarget);

    public abstract PopupMenuActionItem getPopupMenuActionItem();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(getPopupMenuActionItem() != null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        header = getUsageDialogSettingView(context);
        if (header != null && header.getRootView() != null) {
            root.addView(header.getRootView());
        }
        ListView list = new ListView(context);
        adapter = new StorageUsageFragmentAdapter(context, items) {
            @Override
            public void onClickPin(final UsageItemTarget item, final ImageView imgBtnPinUsage) {
                imgBtnPinUsage.setSelected(isPinned(item));
                imgBtnPinUsage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        boolean pinned = !isPinned(item);
                        userPreferences().edit().putBoolean(item.getPinKeyCode(), pinned).apply();
                        imgBtnPinUsage.setSelected(pinned);
                    }
                });
            }

            @Override
            public void onClickDelete(final UsageItemTarget item, UsageItemView usageItemView) {
                usageItemView.getBtnDelete().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmDelete(item);
                    }
                });
            }
        };
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        reload();
    }

    private SharedPreferences userPreferences() {
        return DateFormatter.getPreferences(getActivity(), UserManager.getInstance().getSession().getAccount().getUserId());
    }

    private boolean isPinned(UsageItemTarget item) {
        return item.getPinKeyCode() != null && userPreferences().getBoolean(item.getPinKeyCode(), false);
    }

    /** Reads the downloaded items and the space they use, off the main thread. */
    private void reload() {
        BaseLibraryUtils utils = getLibraryUtils();
        if (utils == null) {
            return;
        }
        utils.getDataAndDownloadedUsageItemAsync(new ReadDownloadedBookListener() {
            @Override
            public void onPrepareUI() {
                if (header != null && header.getProgressbarCalculatingLinear() != null) {
                    header.getProgressbarCalculatingLinear().setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFinishReadData(long usedSpace) {
                showSpace(usedSpace);
            }

            @Override
            public void onFinishReadDownloadUsageItem(List<UsageItemTarget> downloaded) {
                items.clear();
                items.addAll(downloaded);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    private void showSpace(long usedSpace) {
        if (header == null) {
            return;
        }
        if (header.getProgressbarCalculatingLinear() != null) {
            header.getProgressbarCalculatingLinear().setVisibility(View.GONE);
        }
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long free = stat.getAvailableBytes();
        if (header.getUsedTextView() != null) {
            header.getUsedTextView().setText(Utils.toMib(usedSpace));
        }
        if (header.getRemainTextView() != null) {
            header.getRemainTextView().setText(Utils.toMib(free));
        }
        if (header.getProcessProgressBar() != null) {
            long total = usedSpace + free;
            header.getProcessProgressBar().setMax(100);
            header.getProcessProgressBar().setProgress(total == 0 ? 0 : (int) (usedSpace * 100 / total));
        }
    }

    private void confirmDelete(final UsageItemTarget item) {
        new AlertDialog.Builder(getActivity())
                .setMessage(item.getText())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (onSuccessDeleteItem(item)) {
                            items.remove(item);
                            adapter.notifyDataSetChanged();
                            reload();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        PopupMenuActionItem actions = getPopupMenuActionItem();
        if (actions != null) {
            inflater.inflate(actions.getMenuId(), menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        PopupMenuActionItem actions = getPopupMenuActionItem();
        if (actions != null && actions.getActions().containsKey(item.getItemId())) {
            actions.getActions().get(item.getItemId()).onResult(null);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
