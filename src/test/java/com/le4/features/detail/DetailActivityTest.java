/*
 * Opens DetailActivity under Robolectric for an app id and checks what the screen loads from the
 * server. Covers the fields, screenshots and similar-app grid, the download button's progress,
 * install and open states, the screenshot viewer, the download-manager header button, the feedback
 * page, and the server's download count. setUp and tearDown empty and cancel the shared download
 * queue around each test, and tearDown also destroys the one activity that open created. Most
 * checks use waitFor, because the screen fills asynchronously after setup.
 */
package com.le4.features.detail;

import static com.le4.testsupport.ScreenSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beiing.flikerprogressbar.FlikerProgressBar;
import com.google.gson.JsonParser;
import com.le4.constant.AppConstant;
import com.le4.customview.WebviewActivity;
import com.le4.download.newdownload.TKDownloadManager;
import com.le4.download.newdownload.TKDownloadTask;
import com.le4.download.newdownload.TKDownloadTaskState;
import com.le4.features.downloadmanager.DownloadManagerActivity;
import com.le4.features.find.FineAppListBean;
import com.le4.features.home.MainActivity;
import com.le4.market.R;
import com.le4.testsupport.DownloadTestSupport;
import com.le4.testsupport.StandInServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    /**
     * Set by open, so that tearDown can take the activity through pause, stop and destroy. It
     * holds one controller only, so each test calls open at most once.
     */
    private ActivityController<DetailActivity> controller;

    @Before
    public void setUp() throws Exception {
        // Every test starts with an empty download queue, so task lookups and counts see only what
        // that test queued.
        DownloadTestSupport.freshQueue();
    }

    @After
    public void tearDown() {
        DownloadTestSupport.cancelAll();
        // Tests that never call open leave controller null.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private DetailActivity open(String appId) {
        // The app id is passed under the key that AppConstant supplies, and the same key is used
        // at every other place where the activity is opened. setup() runs the activity through
        // create, start and resume before it is returned.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class)
                .putExtra(AppConstant.INSTANCE.getAPP_DETAIL_APP_ID_KEY(), appId);
        controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        return controller.get();
    }

    private static String text(DetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheAppFromTheServer() throws Exception {
        final DetailActivity a = open("1001");
        // The name stays empty until the server's answer is bound, so the assertions wait for it.
        waitFor(() -> text(a, R.id.detail_app_name).length() > 0);
        assertEquals("腾讯视频", text(a, R.id.detail_app_name));
        assertEquals("23.0MB", text(a, R.id.detail_file_size));
        assertEquals("4.5分", text(a, R.id.detail_app_scores));
        assertEquals("海量高清影视剧、综艺和动漫，支持离线缓存和投屏。", text(a, R.id.detail_app_intro));
        assertEquals("下载(23.0MB)", text(a, R.id.detail_download_view));
        assertEquals(3, ((RecyclerView) a.findViewById(R.id.detail_large_image)).getAdapter().getItemCount());
        GridView similar = a.findViewById(R.id.gridview_similar_app);
        assertEquals("爱奇艺", ((FineAppListBean.DataBean.ResultBean) similar.getAdapter().getItem(0)).getName());

        // The screenshots and the grid's icons keep their pictures through a layout.
        RecyclerView shots = a.findViewById(R.id.detail_large_image);
        // The test needs the first screenshot holder and at least one grid cell to exist before it
        // can re-lay them out.
        waitFor(() -> shots.findViewHolderForAdapterPosition(0) != null && similar.getChildCount() > 0);
        ImageView shot = shots.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgDetailAppIcon);
        ImageView icon = similar.getChildAt(0).findViewById(R.id.appdetail_recommend_appicon);
        shot.requestLayout();
        icon.requestLayout();
        // The pictures are checked only after both views have finished the requested layout. This
        // shows that the images survive a re-layout rather than being replaced by an empty
        // drawable.
        waitFor(() -> !shot.isLayoutRequested() && !icon.isLayoutRequested());
        // NetworkImageView clears to an empty BitmapDrawable, which has no size.
        assertTrue(shot.getDrawable().getIntrinsicWidth() > 0);
        assertTrue(icon.getDrawable().getIntrinsicWidth() > 0);
    }

    @Test
    public void aSimilarAppShowsItsOwnSizeWhileItDownloads() throws Exception {
        StandInServer.configure(1_000_000, 0);
        final DetailActivity a = open("1001");
        GridView similar = a.findViewById(R.id.gridview_similar_app);
        // Three similar apps are expected for app 1001.
        waitFor(() -> similar.getChildCount() == 3);
        // The system shows the window to its views (Robolectric leaves it hidden); the cells then
        // listen for the download's events.
        ReflectionHelpers.callInstanceMethod(a.getWindow().getDecorView().getViewRootImpl(),
                "dispatchAppVisibility", ReflectionHelpers.ClassParameter.from(boolean.class, true));
        // The similar app at index 1 is used. Its total of 17.5MB differs from the detail app's
        // 23.0MB, so the suffix shows whether the cell reports its own download.
        TextView size = similar.getChildAt(1).findViewById(R.id.appdetail_recommend_appsize);
        similar.getChildAt(1).findViewById(R.id.down_btn).performClick();
        waitFor(() -> size.getText().toString().contains(" / "));
        assertTrue(size.getText().toString(), size.getText().toString().endsWith(" / 17.5MB"));
    }

    @Test
    public void aScreenshotOpensTheViewerAtThatPicture() throws Exception {
        final DetailActivity a = open("1001");
        final RecyclerView shots = a.findViewById(R.id.detail_large_image);
        waitFor(() -> shots.findViewHolderForAdapterPosition(1) != null);
        shots.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgDetailAppIcon).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(DetailBigPicActivity.class.getName(), intent.getComponent().getClassName());

        DetailBigPicActivity viewer = Robolectric.buildActivity(DetailBigPicActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) viewer.findViewById(R.id.detail_viewPagePic)).getCurrentItem());
        assertEquals(3, ((LinearLayout) viewer.findViewById(R.id.detail_linBottom)).getChildCount());
    }

    @Test
    public void theButtonDownloadsWithProgressThenInstalls() throws Exception {
        StandInServer.configure(1_000_000, 0);
        final DetailActivity a = open("1011");
        final FlikerProgressBar button = a.findViewById(R.id.detail_download_view);
        waitFor(() -> text(a, R.id.detail_app_name).length() > 0);
        button.performClick();
        // Waits for the progress form, which ends with the total size, before switching the server
        // configuration and waiting for the finished state.
        waitFor(() -> text(a, R.id.detail_download_view).endsWith(" / 7.0MB"));
        StandInServer.configure(0, 0);
        waitFor(() -> text(a, R.id.detail_download_view).equals("安装"));

        // The download task is looked up by the app id, so "1011" finds the task that the button
        // created.
        TKDownloadTask task = TKDownloadManager.Instance().getTaskById("1011");
        assertEquals(TKDownloadTaskState.Complete, task.getState());
        // 7.0MB is 7 × 1024 × 1024 = 7340032 bytes, so the file on disk must hold the whole APK.
        assertEquals(7340032, new File(task.GetLocalApkFilePath()).length());
        button.performClick();
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void anInstalledAppIsOpened() throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.qqlive";
        info.versionCode = 6210;
        // Registers the package that app 1001 refers to as installed. It also adds a launcher
        // activity for it, so that opening the app resolves to a component.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(info.packageName);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = info.packageName;
        ri.activityInfo.name = "com.tencent.qqlive.Main";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(launcher, ri);

        final DetailActivity a = open("1001");
        waitFor(() -> text(a, R.id.detail_download_view).length() > 0);
        assertEquals("打开", text(a, R.id.detail_download_view));
        a.findViewById(R.id.detail_download_view).performClick();
        assertEquals("com.tencent.qqlive", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());
        // Opening an installed app must not queue a download for it.
        assertNull(TKDownloadManager.Instance().getTaskById("1001"));
    }

    @Test
    public void anUnknownAppShowsNothingToDownload() throws Exception {
        final DetailActivity a = open("99999");
        // An unknown id gives no visible signal to wait for, so the test lets 1.5 seconds of wall
        // time pass before it checks that nothing was bound.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertEquals("", text(a, R.id.detail_app_name));
        a.findViewById(R.id.detail_download_view).performClick();
        // The download button does nothing when there is no app data, so the queue stays empty.
        assertEquals(0, TKDownloadManager.Instance().AllTaskCount());
    }

    @Test
    public void theHeaderOpensTheDownloadManager() {
        DetailActivity a = open("1001");
        // No wait is needed, because the header button works before the app data arrives.
        a.findViewById(R.id.head_download_ib).performClick();
        assertEquals(DownloadManagerActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDownloadIsCountedByTheServer() throws Exception {
        // MainActivity reports the downloads the queue announces
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            // The count is read before the download starts. The test then waits for exactly one
            // more, so an extra report or a missing report both fail it.
            final long before = downloadsOnServer("1010");
            final DetailActivity a = open("1010");
            waitFor(() -> text(a, R.id.detail_app_name).length() > 0);
            a.findViewById(R.id.detail_download_view).performClick();
            waitFor(() -> downloadsOnServer("1010") == before + 1);
        } finally {
            // Destroying MainActivity in finally keeps it from reporting downloads in later tests.
            main.pause().stop().destroy();
        }
    }

    @Test
    public void feedbackPostedOnTheFeedbackPageIsKept() throws Exception {
        DetailActivity a = open("1001");
        a.findViewById(R.id.onekey_feedback).performClick();
        // The feedback button's intent is used to build the WebviewActivity, and the URL that its
        // WebView loaded is the page that the form posts to.
        WebviewActivity page = Robolectric.buildActivity(WebviewActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
        // The page's form posts back to its own address (Robolectric's WebView submits no form).
        String text = "下载按钮没反应 " + System.nanoTime();
        HttpURLConnection post = (HttpURLConnection) new URL(url).openConnection();
        post.setDoOutput(true);
        // Writing to the output stream turns the request into a POST with a form-encoded content
        // field.
        post.getOutputStream().write(("content=" + URLEncoder.encode(text, "UTF-8")).getBytes(StandardCharsets.UTF_8));
        assertEquals(200, post.getResponseCode());
        String kept = new String(Files.readAllBytes(StandInServer.stateDir().resolve("feedback.json")), StandardCharsets.UTF_8);
        assertTrue(kept.contains(text));
    }

    /**
     * Reads data.downloads as a long from the server's app_info answer. It wraps IOException in
     * UncheckedIOException so that callers, including a waitFor condition, need not declare it.
     */
    private static long downloadsOnServer(String id) {
        try (Reader in = new InputStreamReader(new URL("http://api.appstore.example/index.php?module=app_info&id=" + id).openStream(), "UTF-8")) {
            return new JsonParser().parse(in).getAsJsonObject().getAsJsonObject("data").get("downloads").getAsLong();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
