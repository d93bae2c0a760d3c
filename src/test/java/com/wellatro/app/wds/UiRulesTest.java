package com.wellatro.app.wds;

import static com.wellatro.app.wds.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;
import com.wellatro.app.address.wheel.WheelView;
import com.wellatro.app.wds.backend.Backend;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.activity.DetailActivity;
import com.wellatro.app.wds.ui.activity.MainActivity;
import com.wellatro.app.wds.ui.dialog.CountrySelectorDialogFragment;
import com.wellatro.app.wds.ui.fragment.login.LoginCaptchaFragment;
import com.wellatro.app.wds.ui.fragment.project.IndexRecommendFragment;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** Rules under the list and picker screens: paging on scroll to the end, the wheel's centre pick. */
@RunWith(RobolectricTestRunner.class)
public class UiRulesTest {

    /** page_index of each recommended-list request the stand-in got after the first {@code from}. */
    private static List<String> recommendPages(Backend b, int from) {
        List<String> out = new ArrayList<>();
        List<Map<String, String>> all = b.requests("product/lists");
        for (Map<String, String> r : all.subList(from, all.size())) {
            if ("1".equals(r.get("category"))) out.add(r.get("page_index"));
        }
        return out;
    }

    private static void scrollTo(RecyclerView rv, int position) {
        rv.smoothScrollToPosition(position);
        AppDriver.advance(1000);
    }

    @Test
    public void pagingAsksNextPageOnlyAtEndAndStopsAfterShortPage() {
        Backend b = AppDriver.reset();
        int from = b.requests("product/lists").size();
        MainActivity main = AppDriver.start(MainActivity.class, null);
        IndexRecommendFragment rec = find(main.getSupportFragmentManager(), IndexRecommendFragment.class);
        PagingRecyclerView paging = rec.getView().findViewById(R.id.paging_recyclerview);
        RecyclerView rv = paging.getRecyclerView();
        int total = rv.getAdapter().getItemCount();
        assertEquals(List.of("0"), recommendPages(b, from));

        // a scroll that comes to rest before the end asks nothing
        scrollTo(rv, 3);
        assertEquals(List.of("0"), recommendPages(b, from));

        scrollTo(rv, total - 1);
        assertEquals(List.of("0", "10"), recommendPages(b, from));
        assertEquals(total + 2, rv.getAdapter().getItemCount());

        // the second page was short (2 of 10): scrolling to the end again asks no more
        scrollTo(rv, 0);
        scrollTo(rv, rv.getAdapter().getItemCount() - 1);
        assertEquals(List.of("0", "10"), recommendPages(b, from));
    }

    /** A slow drag by dy whole pixels (the wheel counts each move in whole pixels). */
    private static void drag(WheelView wheel, int dy) {
        long t = SystemClock.uptimeMillis();
        float x = wheel.getWidth() / 2f, y = wheel.getHeight() / 2f;
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        // held still before lifting: no fling, the wheel justifies to the item under its centre
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(t, t + 1600, MotionEvent.ACTION_UP, x, y + dy, 0));
        runWheel();
    }

    /**
     * The wheel's scroller re-sends its message at once until the animation ends, so the clock
     * must move between messages (as it does on a device): one message per millisecond.
     */
    private static void runWheel() {
        ShadowPausedLooper main = (ShadowPausedLooper) shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1500; i++) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(1));
            if (!main.isIdle()) main.runOneTask();
        }
    }

    private static String pickCountry(LoginCaptchaFragment login, float... drags) {
        TextView code = login.getView().findViewById(R.id.tv_country_code);
        code.performClick();
        AppDriver.settle();
        CountrySelectorDialogFragment dialog = find(login.getChildFragmentManager(), CountrySelectorDialogFragment.class);
        assertNotNull(dialog);
        WheelView wheel = dialog.getView().findViewById(R.id.wheelView);
        float item = wheel.getHeight() / 5f;
        assertTrue(item > 0);
        for (float d : drags) {
            drag(wheel, Math.round(d * item));
        }
        dialog.getView().findViewById(R.id.tv_ok).performClick();
        AppDriver.settle();
        return code.getText().toString();
    }

    @Test
    public void wheelPicksTheItemUnderItsCentre() {
        AppDriver.reset();
        MainActivity main = AppDriver.start(MainActivity.class, null);
        Navigator.openMessagePage(main);
        DetailActivity detail = (DetailActivity) AppDriver.follow(main);
        LoginCaptchaFragment login = find(detail.getSupportFragmentManager(), LoginCaptchaFragment.class);

        // up by 2.6 rows: the 4th country sits in the centre
        assertEquals("+886(中国台湾)", pickCountry(login, -2.6f));
        // the dialog opens on the chosen country; down by 1.4 rows goes back one, under half a row stays
        assertEquals("+853(中国澳门)", pickCountry(login, 1.4f));
        assertEquals("+853(中国澳门)", pickCountry(login, -0.4f));
        // dragged past either end, the wheel stops on the end item
        assertEquals("+86(中国大陆)", pickCountry(login, 4f));
        assertEquals("+44(英国)", pickCountry(login, -4f, -4f, -4f));
    }
}
