/*
 * Schedules app downloads for the current user through one shared manager. It holds the tasks in a
 * map keyed by task id and lets at most three run at once. Public calls change tasks under a
 * single lock, then refill free slots from Waiting tasks, newest addTime first. Tasks report back
 * through the delegate callbacks, and a completed task also triggers a refill. Every change is
 * posted on the default EventBus as a queue, state or progress message, while a daemon timer posts
 * progress and rewrites the user's stored rows, which LoadState and SwitchUser read back by user
 * id.
 */
package com.le4.download.newdownload;

import android.text.TextUtils;

import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskProgress;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskQueueChanged;
import com.le4.download.newdownload.TKDownloadMessages.TKDownloadMessageTaskStateChanged;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class TKDownloadManager implements TKDownloadTask.Delegate {

	/** 同时进行下载的任务数量 */
	static final int ConcurrentDownloadingCount = 3;
	/**
	 * Scratch set reused by the timer; it is cleared and refilled under the lock on each tick, so
	 * it only holds the tasks seen in the Downloading state on the latest tick.
	 */
	private HashSet<TKDownloadTask> downloadingTasks = new HashSet<TKDownloadTask>();
	private TKDownloadDB downloadDB;
	/**
	 * Grows by 1501 per timer tick and is reset once past 3000, so tasks are saved on every second
	 * tick: 1501, then 3002, which saves and returns to 0.
	 */
	private long downloadingSaveToken = 0;

	/**
	 * Guards the task map and every WithoutLock method; callers of those methods must already hold
	 * it.
	 */
	private final Object _taskListLock = new Object();
	/**
	 * Key under which task rows are saved, removed and loaded; only SwitchUser changes it.
	 */
	private String userId = "default";

	/** 保存状态的timer */
	private Timer saveStateTimer = new Timer(true);

	/**
	 * 单实例
	 */
	private static TKDownloadManager _Instance = null;

	/** 用taskId做key, 装包中所有tasks */
	private HashMap<String, TKDownloadTask> tasks = new HashMap<String, TKDownloadTask>();

	/**
	 * Creates the manager lazily; the timer is scheduled before the database is set, and its first
	 * tick comes 1500 ms later.
	 */
	public static TKDownloadManager Instance() {
		if (_Instance == null) {
			_Instance = new TKDownloadManager();
			_Instance.scheduleUpdateDownloadState();
			_Instance.downloadDB = new TKDownloadDB();
		}
		return _Instance;
	}

	// 切换用户
	public void SwitchUser(String uid) {
		// Order matters: rows are saved under the old user id before the map is cleared and the id
		// changed, and only then are the new user's rows loaded.
		synchronized (_taskListLock) {
			saveTasksWithoutLock();
			stopAllWithoutLock();
			userId = uid;
			loadStateWithoutLock();
		}
	}

	/**
	 * 加入一个新的下载
	 * 
	 * @param task
	 */
	public void AddTask(final TKDownloadTask task) {
		// A second task with an id already in the map is dropped and the stored one is kept.
		if (tasks.containsKey(task.Id))
			return;
		synchronized (_taskListLock) {
			tasks.put(task.Id, task);
			task.delegate(this);

			// start the queue
			_startQueueWithoutLock(false);
			sendTaskAdded(task);
		}
		// The Waiting check reads the state after the refill, and the message is posted outside
		// the lock, after the added message.
		if (task.getState() == TKDownloadTaskState.Waiting) {
			sendTaskStateChanged(task);
		}
	}

	/**
	 * 开始某个task，用于让用户手动开始下载某个task
	 */
	public void StartTask(TKDownloadTask task) {
		// When three tasks are Connecting or Downloading, the task is only marked Waiting, with no
		// delegate callback, so a later refill starts it. Otherwise its downloader is started and
		// the new state comes through the task's callbacks.
		if (DownloadingReachLimitation()) {
			task.setWaiting();
		} else {
			task.Start();
		}
		sendTaskStateChanged(task);
	}

	/**
	 * 开始一个task，用于让用户手动开始下载某个task
	 * 
	 * @param taskId
	 */
	public void StartTaskById(Object taskId) {
		// Unknown ids are ignored.
		if (tasks.containsKey(taskId)) {
			TKDownloadTask task = tasks.get(taskId);
			StartTask(task);
		}
	}

	/**
	 * 开始所有的task
	 */
	public void StartAll() {
		synchronized (_taskListLock) {
			_startQueueWithoutLock(true);
		}
	}

	/**
	 * 相当于启动队列的消费者
	 */
	private void _startQueue() {
		synchronized (_taskListLock) {
			_startQueueWithoutLock(false);
		}
	}

	/**
	 * Refills download slots, with a free count of three minus the tasks now Connecting or
	 * Downloading, visiting copied tasks newest addTime first. A normal refill starts only Waiting
	 * tasks, until the free count reaches zero. With hasToStartAll, every Waiting or Paused task
	 * is visited: the first ones take the free slots and the rest are set Waiting. Example: one
	 * task downloading and four paused gives a count of 2, so the two newest start and the other
	 * two become Waiting.
	 */
	private void _startQueueWithoutLock(boolean hasToStartAll) {
		int count = ConcurrentDownloadingCount;
		ArrayList<TKDownloadTask> tmp = new ArrayList<TKDownloadTask>();

		for (TKDownloadTask task : tasks.values()) {
			tmp.add(task);
			TKDownloadTaskState state = task.getState();
			if (state == TKDownloadTaskState.Downloading
					|| state == TKDownloadTaskState.Connecting)
				count--;
		}

		// 根据task的addTime排序
		Collections.sort(tmp, new Comparator<TKDownloadTask>() {
			public int compare(final TKDownloadTask object1,
					final TKDownloadTask object2) {
				// Newest first: a later addTime sorts ahead of an earlier one.
				return object1.addTime < object2.addTime ? 1
						: (object1.addTime > object2.addTime ? -1 : 0);
			}
		});

		// With no free slot a normal refill does nothing, but start-all still runs so that it can
		// mark Paused tasks Waiting.
		if (count <= 0 && !hasToStartAll)
			return;

		if (!hasToStartAll) {
			// 启动等待中的task，直到达到同时下载的上限
			for (TKDownloadTask task : tmp) {
				TKDownloadTaskState state = task.getState();

				if (state == TKDownloadTaskState.Waiting) {
					task.Start();
					count--;
					sendTaskStateChanged(task);
					if (count <= 0)
						return;
				}
			}
		} else {
			for (TKDownloadTask task : tmp) {
				TKDownloadTaskState state = task.getState();
				if (state == TKDownloadTaskState.Waiting
						|| state == TKDownloadTaskState.Paused) {
					if (count > 0)
						task.Start();
					else
						task.setWaiting();
					// The count goes negative past the limit; it only decides between start and
					// setWaiting, and every visited task gets a state message.
					count--;
					sendTaskStateChanged(task);
				}
			}
		}
	}

	/**
	 * 暂停某个task
	 * 
	 * @param task
	 */
	public void PauseTask(final TKDownloadTask task) {
		synchronized (_taskListLock) {

			// A pause may free a slot, so the queue is refilled inside the same lock; the refill
			// counts only tasks still Connecting or Downloading at that moment.
			task.Pause();
			sendTaskStateChanged(task);

			// start the queue after pause one
			// 暂停的时候消费以下消费者
			_startQueueWithoutLock(false);
		}
	}

	public void PauseTaskById(Object taskId) {
		if (tasks.containsKey(taskId)) {
			TKDownloadTask task = tasks.get(taskId);
			PauseTask(task);
		}
	}

	public void PauseAll() {
		synchronized (_taskListLock) {
			// Waiting tasks are paused too, so a later refill finds nothing to start.
			for (TKDownloadTask task : tasks.values()) {
				TKDownloadTaskState state = task.getState();
				if (state == TKDownloadTaskState.Downloading
						|| state == TKDownloadTaskState.Connecting
						|| state == TKDownloadTaskState.Waiting)
					task.Pause();
			}
			// One state message with a null task stands for all tasks.
			sendTaskStateChanged(null);
		}
	}

	/**
	 * 取消某个task
	 * 
	 * @param task
	 */
	public void CancelTask(TKDownloadTask task) {
		synchronized (_taskListLock) {
			// The task leaves the map and is announced at once. If the downloader then reports the
			// cancel, OnTaskCanceled finds the task already gone and still deletes its stored row.
			task.Cancel();

			tasks.remove(task.Id);
			sendTaskRemoved(task);

			// start the queue after cancel one
			_startQueueWithoutLock(false);
		}
	}

	public void CancelTaskById(Object taskId) {
		if (tasks.containsKey(taskId)) {
			TKDownloadTask task = tasks.get(taskId);
			CancelTask(task);
		}
	}

	/**
	 * 取消所有的task
	 */
	public void CancelAll() {
		synchronized (_taskListLock) {
			for (TKDownloadTask task : tasks.values()) {
				task.CancelWithoutNotification();
			}
			tasks.clear();
			// No task reports its cancel, so their stored rows are removed here.
			downloadDB.RemoveAllTaskInfo(userId);
			sendTaskRemoved(null);
		}
	}

	/**
	 * 停止所有的task
	 */
	public void StopAll() {
		synchronized (_taskListLock) {
			stopAllWithoutLock();
		}
	}

	/**
	 * Stops each downloader and empties the map without touching the database, so the stored rows
	 * stay for the next load; one removal message with a null task covers them all.
	 */
	private void stopAllWithoutLock() {
		for (TKDownloadTask task : tasks.values()) {
			task.Stop();
		}
		tasks.clear();
		sendTaskRemoved(null);
	}

	/**
	 * 所有任务个个数
	 * 
	 * @return
	 */
	public int AllTaskCount() {
		return tasks.size();
	}

	/**
	 * 通过ID获取Task
	 * 
	 * @param id
	 * @return
	 */
	public TKDownloadTask getTaskById(String id) {
		// Returns null for an unknown id.
		if (tasks.containsKey(id)) {
			return tasks.get(id);
		}
		return null;
	}

	/**
	 * 通过应用的包名获取任务
	 * 
	 * @param pakName
	 * @return
	 */
	public TKDownloadTask GetDownloadTaskByPkgName(String pakName) {
		// Every task's user object must be a TKAppInfo with a non-null ApkName. The first match in
		// map order is returned, or null when none matches.
		synchronized (_taskListLock) {
			ArrayList<TKDownloadTask> list = new ArrayList<TKDownloadTask>();
			for (String key : tasks.keySet()) {
				list.add(tasks.get(key));
			}
			for (int i = 0; i < list.size(); i++) {
				TKAppInfo appInfo = (TKAppInfo) list.get(i).getUserObject();
				if (appInfo.ApkName.equals(pakName)) {
					return list.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * 获取到所有任务,包括正在下载、待下载、已经下载的
	 * Return a copy of all tasks, including waiting and downloading tasks.
	 */
	public ArrayList<TKDownloadTask> AllTasks() {
		// The copy is filled under the lock but sorted outside it, newest addTime first, so
		// callers can keep it without the lock.
		ArrayList<TKDownloadTask> ret = new ArrayList<TKDownloadTask>();
		synchronized (_taskListLock) {
			for (TKDownloadTask task : tasks.values()) {
				ret.add(task);
			}
		}

		// 根据task的addTime排序
		Collections.sort(ret, new Comparator<TKDownloadTask>() {
			public int compare(TKDownloadTask object1, TKDownloadTask object2) {
				return object1.addTime < object2.addTime ? 1
						: (object1.addTime > object2.addTime ? -1 : 0);
			}
		});

		return ret;
	}

	/**
	 * 保存下载状态
	 */
	public void SaveState(boolean pauseAlltasks) {
		// 线程同步
		synchronized (_taskListLock) {
			// Saving comes first because stopping empties the map, and an empty map saves nothing.
			saveTasksWithoutLock();
			if (pauseAlltasks)
				stopAllWithoutLock();
		}
	}

	/**
	 * 保存下载状态
	 */
	public void saveTasksWithoutLock() {
		// An empty map leaves the stored rows as they are rather than clearing them.
		if (tasks.size() == 0)
			return;
		// Rows are replaced wholesale: every row for the user is deleted, then each task in the
		// map is written again.
		downloadDB.RemoveAllTaskInfo(userId);
		ArrayList<TKDownloadTask> all = new ArrayList<TKDownloadTask>();
		for (TKDownloadTask task : tasks.values()) {
			all.add(task);
		}
		downloadDB.InsertTasks(all, userId);

	}

	/**
	 * 加载下载状态
	 */
	public void LoadState() {
		synchronized (_taskListLock) {
			loadStateWithoutLock();
		}
	}

	private void loadStateWithoutLock() {
		// Loaded tasks replace any task in the map with the same id, and each is announced as
		// added.
		ArrayList<TKDownloadTask> taskArr = downloadDB.LoadAllTaskInfo(userId);
		for (TKDownloadTask task : taskArr) {
			task.delegate(this);
			tasks.put(task.Id, task);
			sendTaskAdded(task);
			// A task stored as Connecting or Downloading is forced to Paused, so it takes no slot
			// in the concurrency count and waits for a manual start or StartAll.
			if (task.getIsDownloading()) {
				task.Pause();
				task.setState(TKDownloadTaskState.Paused);
			}
		}
	}

	/**
	 * 启动保存状态的定时器
	 */
	private void scheduleUpdateDownloadState() {
		// Daemon timer that ticks every 1500 ms, first after 1500 ms. Each tick posts one progress
		// message for the tasks in the Downloading state and, on every second tick, saves all
		// tasks.
		saveStateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				// 线程同步
				synchronized (_taskListLock) {

					boolean save = false;
					downloadingSaveToken += 1501;
					if (downloadingSaveToken > 3000) {
						save = true;
						downloadingSaveToken = 0;
					}
					downloadingTasks.clear();
					for (TKDownloadTask task : tasks.values()) {
						if (task.getIsReadingData())
							downloadingTasks.add(task);
					}

					// No progress message is posted when nothing is downloading.
					if (downloadingTasks.size() > 0)
						sendTaskProgress(downloadingTasks);
					if (save)
						saveTasksWithoutLock();
				}
			}
		}, 1500, 1500);
	}

	/**
	 * 判定当前正在下载的任务是否为达到极限
	 */
	private boolean DownloadingReachLimitation() {
		synchronized (_taskListLock) {
			return DownloadingReachLimitationWithoutLock();
		}
	}

	/**
	 * True once three tasks are Connecting or Downloading; Waiting tasks do not count.
	 */
	private boolean DownloadingReachLimitationWithoutLock() {
		int count = 0;
		for (TKDownloadTask task : tasks.values()) {
			TKDownloadTaskState state = task.getState();
			if (state == TKDownloadTaskState.Connecting
					|| state == TKDownloadTaskState.Downloading)
				count++;
		}
		return count >= ConcurrentDownloadingCount;
	}

	/***************** 委托实现 ************************/

	/** 当被取消 */
	@Override
	public void OnTaskCanceled(TKDownloadTask task) {
		synchronized (_taskListLock) {
			// Removal is skipped when the task was already taken out, as CancelTask does, but the
			// stored row is deleted either way.
			if (tasks.containsValue(task))
				tasks.remove(task.Id);
			downloadDB.RemoveTaskInfo(task.Id, userId);
		}
		sendTaskRemoved(task);
	}

	/**
	 * if task complete, start next task immediately
	 */
	@Override
	public void OnStateChanged(TKDownloadTask task) {
		sendTaskStateChanged(task);
		// A completed task frees a slot, so the next Waiting task is started; any other state only
		// posts the message.
		if (task.getState() == TKDownloadTaskState.Complete) {
			_startQueue();
		}
	}

	private void sendTaskRemoved(TKDownloadTask task) {
		TKDownloadMessageTaskQueueChanged msg = new TKDownloadMessageTaskQueueChanged(
				task);
		msg.isRemoved = true;
		EventBus.getDefault().post(msg);
	}

	/**
	 * Posts the added message. A statistics event with the task id follows only when the task's
	 * flag is exactly "1"; tasks built with the shorter constructors have an empty flag and send
	 * none.
	 */
	private void sendTaskAdded(TKDownloadTask task) {
		TKDownloadMessageTaskQueueChanged msg = new TKDownloadMessageTaskQueueChanged(
				task);
		msg.isAdded = true;
		EventBus.getDefault().post(msg);
		// 上传下载统计信息
		if (!TextUtils.isEmpty(task.getDownloadStatisticsState)
				&& task.getDownloadStatisticsState.equals("1")) {
			DownloadStatisticsEvent downloadStatisticsEvent = new DownloadStatisticsEvent(
					"send_down_data", task.Id);
			EventBus.getDefault().post(downloadStatisticsEvent);
		}
	}

	/**
	 * A null task, as sent by PauseAll, skips the path lookup so that it is never dereferenced.
	 */
	private void sendTaskStateChanged(TKDownloadTask task) {
		TKDownloadMessageTaskStateChanged msg = new TKDownloadMessageTaskStateChanged(
				task);
		// PauseAll 发送的消息不带task
		if (msg.task != null)
			msg.task.GetLocalApkFilePath();
		EventBus.getDefault().post(msg);
	}

	/**
	 * One message carries all the given tasks.
	 */
	private void sendTaskProgress(HashSet<TKDownloadTask> changedTask) {
		TKDownloadMessageTaskProgress msg = new TKDownloadMessageTaskProgress();
		for (TKDownloadTask task : changedTask)
			msg.AddTask(task);
		EventBus.getDefault().post(msg);
	}
}
