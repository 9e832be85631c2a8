/*
 * Lists download tasks in two sections, each under its own header: tasks not yet Complete first,
 * then Complete tasks. initData splits the manager's task list and caches the two counts.
 * getItemViewType, getItemCount and onBindViewHolder all map positions from those counts, so they
 * must stay in step with the lists. Each row holder listens on EventBus while attached and redraws
 * itself on state or progress events; queue events rebuild both sections. Row buttons call back
 * into the adapter as DownloadListCellDelegate, which pauses, starts, installs, opens or cancels
 * through TKDownloadManager and TKPM.
 */
package com.le4.features.downloadmanager;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.le4.constant.AppConstant;
import com.le4.customview.AppearanceText;
import com.le4.download.newdownload.DownloadListCellDelegate;
import com.le4.download.newdownload.TKAppInfo;
import com.le4.download.newdownload.TKDownloadManager;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskProgress;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskQueueChanged;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskStateChanged;
import com.le4.download.newdownload.TKDownloadTask;
import com.le4.download.newdownload.TKDownloadTaskState;
import com.le4.features.detail.DetailActivity;
import com.le4.market.R;
import com.le4.net.SetNetIcon;
import com.le4.util.TKPM;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadManagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements DownloadListCellDelegate {
    public Context mContext;
    public DeleteTaskListener listener;
    /**
     * Section sizes cached by initData; every position calculation reads these, not the list
     * sizes.
     */
    public int loadingNum=0,completeNum=0;

    /**
     * View types 0 to 3, one per kind of row: the two headers and the two kinds of task row.
     */
    public static int LOADING_HEADER = 0;
    public static int LOADING_CONTENT = 1;
    public static int COMPELETE_HEADER = 2;
    public static int COMPLETE_CONTENT = 3;

    /**
     * Full task list, replaced by the manager's list on every initData. loadingData holds every
     * task whose state is not Complete, which includes Failed and Installed tasks.
     */
    public ArrayList<TKDownloadTask> data = new ArrayList<>();
    public ArrayList<TKDownloadTask> loadingData = new ArrayList<>();
    public ArrayList<TKDownloadTask> completeData = new ArrayList<>();

    class LoadingHeaderCell extends RecyclerView.ViewHolder {
        public TextView personal_loading_header_text;
        public LoadingHeaderCell(View itemView) {
            super(itemView);
            personal_loading_header_text = (TextView) itemView.findViewById(R.id.personal_loading_header_text);
        }

        /**
         * content is the section count as text. The flag "loading" selects the downloading header
         * text; any other value selects the second header.
         */
        public void setText(String content,String flag) {
            if(flag.equals("loading")) {
                personal_loading_header_text.setText("下载中(" + content + ")");
            }else {
                personal_loading_header_text.setText("待安装(" + content + ")");
            }
        }
    }

    /**
     * Row for one task. Each holder is registered on the default EventBus while its row is
     * attached to the window, and unregistered when the row is detached.
     */
    public class LoadingContetCell extends RecyclerView.ViewHolder {
        /**
         * Task id of the row, set by configWithData and null until the first bind. The click
         * handlers use it, and incoming events are matched against it.
         */
        private Object id = null;
        RelativeLayout rlView;
        ImageView imgAppIcon;
        TextView txtAppName, download_delete;
        ProgressBar progressBarDownload;
        AppearanceText btnDownloadState;
        TextView txtDownloadMessage;
        DownloadListCellDelegate delegate;
        public LoadingContetCell(final View itemView) {
            super(itemView);

            // A row registers while it is on screen and unregisters when it leaves, so detached
            // rows stop redrawing. The isRegistered check prevents registering the same holder
            // twice, which EventBus rejects.
            itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    if (!EventBus.getDefault().isRegistered(LoadingContetCell.this)) {
                        EventBus.getDefault().register(LoadingContetCell.this);
                    }
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    EventBus.getDefault().unregister(LoadingContetCell.this);
                }
            });
            rlView = (RelativeLayout) itemView.findViewById(R.id.relRoot);
            imgAppIcon = (ImageView) itemView.findViewById(R.id.downAppIcon);
            txtAppName = (TextView) itemView.findViewById(R.id.txtAppName);
            btnDownloadState = (AppearanceText) itemView.findViewById(R.id.btnDownloadState);
            progressBarDownload = (ProgressBar) itemView.findViewById(R.id.progressBarDownload);
            txtDownloadMessage = (TextView) itemView.findViewById(R.id.txtDownloadMessage);
            download_delete = (TextView) itemView.findViewById(R.id.download_delete);
            // delegate is assigned by onCreateViewHolder after construction, so every click goes
            // to the adapter with the row's current id.
            btnDownloadState.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    delegate.OnToggleStart(id);
                }
            });
            download_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delegate.OnCancel(id);
                }
            });
            rlView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent mIntent = new Intent();
                    // The id is cast to String and passed to DetailActivity under the app-detail
                    // key.
                    String appid = (String) id;
                    mIntent.putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), appid);
                    mIntent.setClass(mContext, DetailActivity.class);
                    mContext.startActivity(mIntent);
                }
            });
        }

        /**
         * Draws a task into the row. Sizes are whole megabytes, truncated by integer division: for
         * example, 5,767,168 bytes / 1,048,576 gives 5, so the row shows "5MB /12MB". The task's
         * user object must be a TKAppInfo, which supplies the icon URL and the name.
         */
        public void configWithData(TKDownloadTask task) {
            id = task.Id;
            TKDownloadTaskState state = task.getState();
            int completedSize = (int) (task.getCompletedSize() / (1024 * 1024));
            int totalSize = (int) (task.getTotalSize() / (1024 * 1024));
            // Stays 0 unless the task reports a nonzero percent; the value is truncated to an int
            // for the progress bar.
            int completePercent = 0;
            String iconUrl=((TKAppInfo) task.getUserObject()).IconPath;
            SetNetIcon.setNetIcon(mContext.getApplicationContext(),iconUrl,imgAppIcon);

            // Waiting and Paused show the continue label; Connecting and Downloading show pause.
            // All four show the bar and the "done /total" text. Complete and Installed hide the
            // bar and show only the total size, labelled install or open. Failed shows retry.
            switch (state) {
                case Waiting:
                    if (task.getCompletePercent() != 0) {
                        completePercent = (int) task.getCompletePercent();
                    }
                    txtDownloadMessage.setText(completedSize + "" + "MB" + " /" + totalSize + "" + "MB");
                    btnDownloadState.setText(R.string._continue);
                    progressBarDownload.setVisibility(View.VISIBLE);
                    progressBarDownload.setProgress(completePercent);
                    txtAppName.setText((((TKAppInfo) task.getUserObject()).Name));
                    break;
                case Connecting:
                    if (task.getCompletePercent() != 0) {
                        completePercent = (int) task.getCompletePercent();
                    }
                    txtDownloadMessage.setText(completedSize + "" + "MB" + " /" + totalSize + "" + "MB");
                    btnDownloadState.setText(R.string.pause);
                    progressBarDownload.setVisibility(View.VISIBLE);
                    progressBarDownload.setProgress(completePercent);
                    txtAppName.setText((((TKAppInfo) task.getUserObject()).Name));
                    break;
                case Downloading:
                    if (task.getCompletePercent() != 0) {
                        completePercent = (int) task.getCompletePercent();
                    }
                    txtDownloadMessage.setText(completedSize + "" + "MB" + " /" + totalSize + "" + "MB");
                    btnDownloadState.setText(R.string.pause);
                    progressBarDownload.setVisibility(View.VISIBLE);
                    progressBarDownload.setProgress(completePercent);
                    txtAppName.setText((((TKAppInfo) task.getUserObject()).Name));
                    break;
                case Paused:
                    if (task.getCompletePercent() != 0) {//进度不为0
                        completePercent = (int) task.getCompletePercent();
                    }
                    txtDownloadMessage.setText(completedSize + "" + "MB" + " /" + totalSize + "" + "MB");
                    btnDownloadState.setText(R.string._continue);
                    progressBarDownload.setVisibility(View.VISIBLE);
                    progressBarDownload.setProgress(completePercent);
                    txtAppName.setText((((TKAppInfo) task.getUserObject()).Name));
                    break;
                case Complete:
                    txtDownloadMessage.setText(totalSize + "" + "MB");
                    btnDownloadState.setText(R.string.install);
                    progressBarDownload.setVisibility(View.GONE);
                    txtAppName.setText((((TKAppInfo) task.getUserObject()).Name));

                    break;
                case Failed:
                    txtDownloadMessage.setText(completedSize + "" + "MB" + " /" + totalSize + "" + "MB");
                    btnDownloadState.setText(R.string.retry);
                    progressBarDownload.setVisibility(View.VISIBLE);
                    progressBarDownload.setProgress(completePercent);
                    txtAppName.setText((((TKAppInfo) task.getUserObject()).Name));
                    break;
                case Installed:
                    txtDownloadMessage.setText(totalSize + "" + "MB");
                    btnDownloadState.setText(R.string.open);
                    progressBarDownload.setVisibility(View.GONE);
                    txtAppName.setText((((TKAppInfo) task.getUserObject()).Name));
                    break;
            }
        }

        //下载状态改变后的回调
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void OnStateChangedEvent(TKDownloadMessageTaskStateChanged msg) {
            if (msg.Id == id) {
                configWithData(msg.task);
            }
        }

        //下载进度改变后的回调
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void OnStateChangedEvent(TKDownloadMessageTaskProgress msg) {
            // A progress message carries a map of tasks keyed by id; only this row's entry, if
            // present, is redrawn.
            if (msg.tasks.containsKey(id)) {
                configWithData(msg.tasks.get(id));
            }
        }

        //下载队列改变后的回调
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void OnQueueChangedEvent(TKDownloadMessageTaskQueueChanged msg) {
            // Every attached row receives this event, so initData runs once per attached row; each
            // run re-reads the manager and fully refreshes the list.
            initData();
            if (msg.isRemoved) {
                if (msg.task != null) {
                    // Removes the first task in data whose Id is the same object as msg.Id.
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).Id==msg.Id){
                            data.remove(i);
                            break;
                        }
                    }
                }
                // The listener is notified on every removal message, even when msg.task is null.
                listener.delete();
            }
            if (msg.isAllTasksRemoved) {
                data.clear();
            }
        }
    }

    /**
     * context is used for icon loading, opening DetailActivity, and installing or starting apps;
     * the listener is told about removals.
     */
    public DownloadManagerAdapter(Context context,DeleteTaskListener mlistener) {
        mContext=context;
        listener=mlistener;
    }

    /**
     * initData clears the list object passed in here before replacing it with the manager's list,
     * so the caller's list is emptied.
     */
    public void setData(ArrayList<TKDownloadTask> Data){
        this.data=Data;
        initData();
    }

    /**
     * Splits tasks by state: Complete goes to completeData and every other state goes to
     * loadingData. It then caches both counts and triggers a full redraw.
     */
    public void initData() {
        data.clear();
        data = TKDownloadManager.Instance().AllTasks();
        completeData.clear();
        loadingData.clear();
        for (int i = 0; i < data.size(); i++) {
            if (data.get(i).getState()==TKDownloadTaskState.Complete) {
                completeData.add(data.get(i));
            }else {
                loadingData.add(data.get(i));
            }
        }
        loadingNum=loadingData.size();
        completeNum=completeData.size();
        notifyDataSetChanged();
    }

    /**
     * Example with loadingNum 2 and completeNum 3: position 0 is the loading header, 1 to 2 are
     * loading rows, 3 is the complete header, and 4 to 6 are complete rows. When only one section
     * has tasks, its header is at 0 and the rest are its rows.
     */
    @Override
    public int getItemViewType(int position) {
        if (loadingNum != 0 && completeNum != 0) {
            if (position == 0) {
                return LOADING_HEADER;
            } else if (position <= loadingNum) {
                return LOADING_CONTENT;
            } else if (position == loadingNum + 1) {
                return COMPELETE_HEADER;
            } else {
                return COMPLETE_CONTENT;
            }
        } else if (completeNum != 0) {
            if (position == 0) {
                return COMPELETE_HEADER;
            } else {
                return COMPLETE_CONTENT;
            }
        } else if (loadingNum != 0) {
            if (position == 0) {
                return LOADING_HEADER;
            } else {
                return LOADING_CONTENT;
            }
        }
        // Reached only when both sections are empty; getItemCount is then 0, so no row uses this
        // value.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both headers share one layout and holder class, and both task-row types share another;
        // only the binding differs.
        if (viewType == LOADING_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.personal_loading_header, parent, false);
            LoadingHeaderCell loadingHeaderCell = new LoadingHeaderCell(view);
            return loadingHeaderCell;
        } else if (viewType == LOADING_CONTENT) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.download_manager_activity_item, parent, false);
            LoadingContetCell loadingContetCell = new LoadingContetCell(view);
            loadingContetCell.delegate=this;
            return loadingContetCell;
        } else if (viewType == COMPELETE_HEADER) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.personal_loading_header, parent, false);
            LoadingHeaderCell loadingHeaderCell = new LoadingHeaderCell(view);
            return loadingHeaderCell;
        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.download_manager_activity_item, parent, false);
            LoadingContetCell loadingContetCell = new LoadingContetCell(view);
            loadingContetCell.delegate=this;
            return loadingContetCell;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int type = holder.getItemViewType();
        if (type == LOADING_HEADER) {
            LoadingHeaderCell cell = (LoadingHeaderCell) holder;
            cell.setText("" + loadingNum,"loading");
        } else if (type == LOADING_CONTENT) {
            // Subtracting 1 skips the loading header.
            TKDownloadTask task = loadingData.get(position - 1);
            LoadingContetCell loadingContetCell = (LoadingContetCell) holder;
            loadingContetCell.configWithData(task);
        } else if (type == COMPELETE_HEADER) {
            LoadingHeaderCell cell = (LoadingHeaderCell) holder;
            cell.setText("" + completeNum,"complete");
        } else {
            TKDownloadTask task = null;
            // Without a loading section, position - 1 skips the lone header. Otherwise position -
            // 2 - loadingNum skips both headers and the loading rows. With loadingNum 2, position
            // 4 maps to completeData index 0.
            if (loadingNum==0){
                task = completeData.get(position - 1);
            }else {
                task = completeData.get(position - 2 - loadingNum);
            }
            LoadingContetCell loadingContetCell = (LoadingContetCell) holder;
            loadingContetCell.configWithData(task);
        }
    }

    @Override
    public int getItemCount() {
        // One header per non-empty section plus its rows; 0 when both are empty.
        int num=0;
        if (loadingNum != 0 && completeNum != 0) {
            num = 1 + loadingNum + 1 + completeNum;
        }else if (completeNum != 0){
            num = 1 + completeNum;
        }else if (loadingNum != 0){
            num = 1 + loadingNum;
        }
        return num;
    }

    @Override
    public void OnToggleStart(Object tid) {
        TKDownloadTask task = TKDownloadManager.Instance().getTaskById(tid.toString());
        TKDownloadTaskState state = task.getState();
        if (task.getCanPause()) {
            TKDownloadManager.Instance().PauseTask(task);
        } else {
            if (state == TKDownloadTaskState.Paused || state == TKDownloadTaskState.Failed) {
                TKDownloadManager.Instance().StartTask(task);
            } else if (state == TKDownloadTaskState.Complete) {
                // install
                TKPM.TryInstallApplication(task, mContext);
            } else if (state == TKDownloadTaskState.Installed) {
                TKPM.TryStartApplication(((TKAppInfo) (task.getUserObject())).ApkName, mContext);
            }
        }
    }

    @Override
    public void OnCancel(Object tid) {
        // Passes the raw id object straight to the manager.
        TKDownloadManager.Instance().CancelTaskById(tid);
    }

    /**
     * Implemented by the screen hosting the list; called after a queue event reports a removal.
     */
    public interface DeleteTaskListener{
        void delete();
    }
}
