package kr.or.fendabex.smart.ui.intro;

import static kr.or.fendabex.smart.ShellTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import kr.or.fendabex.smart.R;
import kr.or.fendabex.smart.server.IntroServer;
import kr.or.fendabex.smart.ui.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBitmapFactory;

import yc.AppConfig;
import yc.AppUrls;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    private IntroServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        server = new IntroServer();
        AppUrls.setServerUrl(server.url());
        AppConfig.getInstance().startUrl = null;
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private IntroActivity launch(Intent intent) {
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    private IntroActivity launch() {
        return launch(new Intent(context, IntroActivity.class));
    }

    /**
     * Waits until the intro asks for the vaccine check (request 400). A test that launches the intro
     * waits for this, so that the server's answer does not reach the main looper of the next test.
     */
    private ShadowActivity.IntentForResult untilVaccine(IntroActivity intro) {
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await(() -> (started[0] = shadowOf(intro).getNextStartedActivityForResult()) != null);
        assertEquals(400, started[0].requestCode);
        return started[0];
    }

    private ShadowActivity.IntentForResult mainStarted(IntroActivity intro) {
        ShadowActivity.IntentForResult main = shadowOf(intro).getNextStartedActivityForResult();
        assertEquals(MainActivity.class.getName(), main.intent.getComponent().getClassName());
        assertEquals(410, main.requestCode);
        assertTrue(intro.isFinishing());
        return main;
    }

    @Test
    public void splashShowsTheSeasonImageOfThisMonth() {
        IntroActivity intro = launch();
        ImageView season = intro.findViewById(R.id.seasonImage);
        int w = R.drawable.spl_winter, sp = R.drawable.spl_spring, su = R.drawable.spl_summer, f = R.drawable.spl_fall;
        int[] byMonth = {w, w, sp, sp, sp, su, su, su, f, f, f, w};
        assertEquals(byMonth[Calendar.getInstance().get(Calendar.MONTH)], shadowOf(season.getDrawable()).getCreatedFromResId());
        untilVaccine(intro);
    }

    @Test
    public void noNetworkShowsTheDialogWhoseButtonEndsTheApp() {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        IntroActivity intro = launch();
        assertEquals(context.getString(R.string.not_available_network), dialogText());
        clickConfirm();
        assertTrue(intro.isFinishing());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void introRequestTakesTheServerSettingsThenAsksForTheVaccineCheck() {
        server.pkiPort = 4321;
        untilVaccine(launch());
        assertTrue(server.requests.contains("GET /intro"));
        assertEquals(server.homeUrl(), AppUrls.getHomePageStartUrl());
        assertEquals("127.0.0.1", AppUrls.icrUrl());
        assertEquals(4321, AppUrls.icrPort());
    }

    @Test
    public void serverDownShowsTheErrorDialogWhichGoesOnWithoutSettings() {
        server.failIntro = true;
        IntroActivity intro = launch();
        await(() -> dialog() != null);
        assertEquals(context.getString(R.string.unknown_error_server_interface) + "\n[200]", dialogText());
        clickConfirm();
        untilVaccine(intro);
        assertNull(AppConfig.getInstance().startUrl);
    }

    @Test
    public void forcedUpdateOpensTheStoreAndEnds() {
        server.appVersion = 3031;
        server.updateYn = "Y";
        IntroActivity intro = launch();
        await(() -> dialog() != null);
        assertEquals(context.getString(R.string.common_popup_update_major), dialogText());
        assertFalse(hasCancel());
        clickConfirm();
        Intent store = shadowOf(intro).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=kr.or.fendabex.smart"), store.getData());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void optionalUpdateCanBeSkipped() {
        server.appVersion = 3031;
        IntroActivity intro = launch();
        await(() -> dialog() != null);
        assertEquals(context.getString(R.string.common_popup_update_minor), dialogText());
        clickCancel();
        untilVaccine(intro);
        assertFalse(intro.isFinishing());
    }

    @Test
    public void splashThemeImageIsDownloaded() {
        untilVaccine(launch());
        File file = new File(context.getFilesDir(), "splash/spl_theme.png");
        await(() -> file.length() == server.splashSize());
    }

    @Test
    public void corruptSplashFileShowsTheSeasonImage() throws Exception {
        untilVaccine(launch());
        File file = new File(context.getFilesDir(), "splash/spl_theme.png");
        await(() -> file.length() == server.splashSize());
        Files.write(file.toPath(), new byte[server.splashSize()]);
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        IntroActivity next = launch();
        ImageView season = next.findViewById(R.id.seasonImage);
        assertTrue(shadowOf(season.getDrawable()).getCreatedFromResId() > 0);
        untilVaccine(next);
    }

    @Test
    public void nullThemeListStillAsksForTheVaccineCheck() throws Exception {
        server.stop();
        server = new IntroServer() {
            @Override
            public String introJson() {
                return super.introJson().replace("[]", "null");
            }
        };
        server.noTheme = true;
        AppUrls.setServerUrl(server.url());
        untilVaccine(launch());
    }

    @Test
    public void vaccineResultsGoOnOrEndTheApp() {
        IntroActivity intro = launch();
        shadowOf(intro).receiveResult(untilVaccine(intro).intent, 1234, null);
        assertEquals(context.getString(R.string.permission_guide_message), dialogText());

        for (int rooted : new int[] {1210, 1240}) {
            IntroActivity next = launch();
            shadowOf(next).receiveResult(untilVaccine(next).intent, rooted, null);
            assertTrue(next.isFinishing());
            assertNull(shadowOf(next).getNextStartedActivityForResult());
        }
    }

    @Test
    public void firstLaunchShowsThePermissionGuideThenMain() {
        IntroActivity intro = launch();
        shadowOf(intro).receiveResult(untilVaccine(intro).intent, 1000, null);
        assertEquals(context.getString(R.string.permission_guide_message), dialogText());
        assertFalse(shadowOf(dialog()).isCancelable());
        clickConfirm();
        mainStarted(intro);

        IntroActivity second = launch();
        shadowOf(second).receiveResult(untilVaccine(second).intent, 1000, null);
        mainStarted(second);
    }

    @Test
    public void externalAndPushLaunchesAreHandedToMain() {
        String[][] cases = {
                {"smartnps://external?page_url=%2FUM_1.do", null, "ACTION_EXTERNAL", "param", "/UM_1.do"},
                {"npsappscheme://open?param=%7B%22a%22%3A1%7D", null, "ACTION_NPS_APP_SCHEME", "param", "{\"a\":1}"},
                {null, "{\"MESSAGE\":\"hi\"}", "ACTION_PUSH_MESSAGE", "MESSAGE", "{\"MESSAGE\":\"hi\"}"},
        };
        context.getSharedPreferences("AppPrefs", Context.MODE_PRIVATE).edit().putBoolean("firstLaunchPermission", false).commit();
        for (String[] c : cases) {
            Intent launch = new Intent(context, IntroActivity.class);
            if (c[0] != null) launch.setData(Uri.parse(c[0]));
            if (c[1] != null) launch.putExtra("MESSAGE", c[1]);
            IntroActivity intro = launch(launch);
            shadowOf(intro).receiveResult(untilVaccine(intro).intent, 1000, null);
            Intent main = mainStarted(intro).intent;
            assertEquals(c[2], main.getStringExtra("action"));
            assertEquals(c[4], main.getStringExtra(c[3]));
        }
    }
}
