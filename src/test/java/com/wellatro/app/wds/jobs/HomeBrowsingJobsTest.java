/*
 * Drives the home, topic, search, image and web screens under Robolectric against a Backend that
 * AppDriver.reset prepares for each test. A test starts MainActivity, reaches other screens by
 * tapping views or through Navigator, and picks up each started activity with AppDriver.follow. It
 * checks what the screens show and also what the app asked for: AppDriver.last returns the
 * parameters of the latest request to an endpoint path. Lists are read through the private titles
 * helper, which builds and binds every adapter item, so its results do not depend on which rows
 * happen to be laid out.
 */
package com.wellatro.app.wds.jobs;

import static com.wellatro.app.wds.AppDriver.last;
import static com.wellatro.app.wds.Views.clickText;
import static com.wellatro.app.wds.Views.dialogText;
import static com.wellatro.app.wds.Views.find;
import static com.wellatro.app.wds.Views.row;
import static com.wellatro.app.wds.Views.rows;
import static com.wellatro.app.wds.Views.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import com.wellatro.app.wds.AppDriver;
import com.wellatro.app.wds.R;
import com.wellatro.app.wds.api.API;
import com.wellatro.app.wds.backend.Backend;
import com.wellatro.app.wds.bean.commonInterface.TopicInfo;
import com.wellatro.recyclerview.RecyclerViewAdapter;
import com.wellatro.app.wds.session.Navigator;
import com.wellatro.app.wds.ui.activity.ActiveDetailActivity;
import com.wellatro.app.wds.ui.activity.DetailActivity;
import com.wellatro.app.wds.ui.activity.ImagePagerActivity;
import com.wellatro.app.wds.ui.activity.MainActivity;
import com.wellatro.app.wds.ui.activity.ProjectDetailActivity;
import com.wellatro.app.wds.ui.dialog.WebDialogFragment;
import com.wellatro.app.wds.ui.fragment.WebFragment;
import com.wellatro.app.wds.ui.fragment.home.SearchFragment;
import com.wellatro.app.wds.ui.fragment.login.ThirdLoginFragment;
import com.wellatro.app.wds.ui.fragment.project.IndexRecommendFragment;
import com.wellatro.app.wds.ui.fragment.project.ProjectDetailFragment;
import com.wellatro.app.wds.ui.fragment.project.ProjectCreateFragment;
import com.wellatro.app.wds.ui.fragment.topic.TopicFragment;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Jobs of "Home & browsing": the home tabs, banners, topics, search, images and web pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeBrowsingJobsTest {

    @Test
    public void homeRecommendedProjects() {
        // The Backend is kept because its monitor is held further down while a second MainActivity
        // starts.
        Backend b = AppDriver.reset();
        MainActivity main = AppDriver.start(MainActivity.class, null);
        IndexRecommendFragment rec = find(main, IndexRecommendFragment.class);
        View page = rec.getView();
        // banners from main/banner_list, one page of the carousel each
        android.support.v4.view.ViewPager pager = page.getRootView().findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        // the grid: the first page of 10 recommended projects, newest first
        RecyclerView grid = ((com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView)
                page.findViewById(R.id.paging_recyclerview)).getRecyclerView();
        // titles binds every item through the inner adapter, so the 10 here is the whole first
        // page and not just the rows on screen; this list is kept for the cache comparison at the
        // end.
        List<String> titles = titles(grid);
        assertEquals(10, titles.size());
        assertEquals("流浪猫过冬计划", titles.get(0));
        // Category "1" is the recommended tab; the tab taps below ask for "2" and "3".
        assertEquals("1", last("product/lists").get("category"));
        // scrolling to the end asks for the next page (offset 10) and appends it
        scrollToEnd(grid);
        // page_index is an offset: the second request starts at item 10, after the ten items
        // already shown. Reaching 12 titles means that second page brought 2 more.
        assertEquals("10", last("product/lists").get("page_index"));
        assertEquals(12, titles(grid).size());

        // the category switch (the sticky bar, shown once the header is scrolled away): "going"
        // asks for category 2 from the first row
        View bar = page.findViewById(R.id.view_category_header);
        // The bar is visible only because scrollToEnd moved the header out of view, so these tab
        // taps must come after that scroll.
        assertEquals(View.VISIBLE, bar.getVisibility());
        bar.findViewById(R.id.tab_going).performClick();
        AppDriver.settle();
        assertEquals("2", last("product/lists").get("category"));
        // A category switch restarts paging at offset 0 rather than carrying on from the previous
        // tab's offset.
        assertEquals("0", last("product/lists").get("page_index"));
        bar.findViewById(R.id.tab_star).performClick();
        AppDriver.settle();
        assertEquals("3", last("product/lists").get("category"));
        assertEquals(Arrays.asList("生日应援大屏", "演唱会应援花篮"), titles(grid));
        // The test returns to the recommended tab before the restart below, which compares against
        // the recommended titles.
        bar.findViewById(R.id.tab_recommond).performClick();
        AppDriver.settle();

        // a later start shows the cached first page before the stand-in has answered
        MainActivity again;
        // buildActivity(...).setup() creates, starts and resumes the activity in one step, without
        // going through AppDriver.start. AppDriver.settle is called only after the block ends, so
        // the cached rows are read while the Backend's monitor is still held.
        synchronized (b) {
            again = Robolectric.buildActivity(MainActivity.class).setup().get();
            RecyclerView cached = ((com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView)
                    find(again, IndexRecommendFragment.class).getView().findViewById(R.id.paging_recyclerview)).getRecyclerView();
            // Only the first ten items are compared, because titles was captured before the scroll
            // and holds only the first page.
            assertEquals(titles.subList(0, 10), titles(cached).subList(0, 10));
        }
        AppDriver.settle();
    }

    @Test
    public void homeKeepsCachedProjectsWhenOffline() {
        AppDriver.reset();
        AppDriver.start(MainActivity.class, null);
        // Pointing the host at port 9 on the loopback address makes every request of the second
        // start fail. The first start above is what fills the cache that this start shows. The
        // finally block calls reset again even when an assertion fails.
        API.HOST = API.getHost("http://127.0.0.1:9/");
        try {
            MainActivity offline = AppDriver.start(MainActivity.class, null);
            RecyclerView grid = ((com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView)
                    find(offline, IndexRecommendFragment.class).getView().findViewById(R.id.paging_recyclerview)).getRecyclerView();
            // rows counts the inner adapter's items without headers or footers, so 10 is the
            // complete cached first page.
            assertEquals(10, rows(grid));
            assertEquals("流浪猫过冬计划", titles(grid).get(0));
        } finally {
            AppDriver.reset();
        }
    }

    @Test
    public void openHomeBanner() {
        AppDriver.reset();
        MainActivity main = AppDriver.start(MainActivity.class, null);
        android.support.v4.view.ViewPager pager = find(main, IndexRecommendFragment.class).getView().getRootView()
                .findViewById(R.id.viewPager);
        // the pages' views carry their index as id; tapping one opens what its type names
        page(pager, 0).performClick();
        Activity project = AppDriver.follow(main);
        assertTrue(project instanceof ProjectDetailActivity);
        assertTrue(texts(project).contains("山区孩子的新书包"));

        page(pager, 1).performClick();
        Activity topic = AppDriver.follow(main);
        assertTrue(topic instanceof ActiveDetailActivity);
        assertEquals("1", find(topic, TopicFragment.class).getTopicId());

        page(pager, 2).performClick();
        Activity web = AppDriver.follow(main);
        WebFragment page = find(web, WebFragment.class);
        // The shadow reports the last URL the WebView loaded. endsWith is used because the host
        // part comes from the Backend's own URL.
        assertTrue(shadowOf((WebView) page.getView().findViewById(R.id.web_main)).getLastLoadedUrl().endsWith("web/rules.html"));
        assertTrue(texts(web).contains("平台公约"));
    }

    @Test
    public void openProjectCard() {
        AppDriver.reset();
        MainActivity main = AppDriver.start(MainActivity.class, null);
        RecyclerView grid = ((com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView)
                find(main, IndexRecommendFragment.class).getView().findViewById(R.id.paging_recyclerview)).getRecyclerView();
        // row creates a new view holder and binds item 2 of the inner adapter, which is the third
        // project because headers are skipped. The card is not attached to the grid, but its click
        // listener still opens the project screen.
        View card = row(grid, 2);
        assertEquals("山区孩子的新书包", ((TextView) card.findViewById(R.id.tv_title)).getText().toString());
        card.findViewById(R.id.card_view).performClick();
        Activity detail = AppDriver.follow(main);
        assertTrue(detail instanceof ProjectDetailActivity);
        assertNotNull(find(detail, ProjectDetailFragment.class));
        assertTrue(texts(detail).contains("山区孩子的新书包"));
    }

    @Test
    public void homeTopicTab() {
        Backend b = AppDriver.reset();
        MainActivity main = AppDriver.start(MainActivity.class, null);
        ViewGroup tabs = find(main, com.wellatro.app.wds.ui.fragment.home.HomeFragment.class).getView().findViewById(R.id.sliding_tabs);
        // The topic tab is found by its label, entry 1 of R.array.index_tab, so the test keeps
        // working if the app's strings change.
        clickText(tabs, main.getResources().getStringArray(R.array.index_tab)[1]);
        AppDriver.settle();
        TopicFragment topic = find(main, TopicFragment.class);
        View page = topic.getView();
        // the recommended topic (no id asked) and its projects, newest first
        RecyclerView grid = ((com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView)
                page.findViewById(R.id.paging_recyclerview)).getRecyclerView();
        assertEquals(Arrays.asList("流浪猫过冬计划", "山区孩子的新书包", "敬老院的冬衣"), titles(grid));
        // findViewByPosition(0) returns the laid-out row at adapter position 0, which is the
        // header. This differs from row(), which skips headers. The header's count of 3 matches
        // the three titles above.
        View header = grid.getLayoutManager().findViewByPosition(0);
        assertEquals("3", ((TextView) header.findViewById(R.id.tv_project_num)).getText().toString());
        // sorting by supporters asks for category 2: the project with two backers comes first
        header.findViewById(R.id.view_sort).findViewById(R.id.tab_people).performClick();
        AppDriver.settle();
        // Sorting by supporters sends category "2" to the topic project list endpoint, not to the
        // home list.
        assertEquals("2", last("product/topic_pro_list").get("category"));
        assertEquals("山区孩子的新书包", titles(grid).get(0));
    }

    @Test
    public void topicPageThroughActiveDetail() {
        Backend b = AppDriver.reset();
        MainActivity main = AppDriver.start(MainActivity.class, null);
        // Navigator opens the topic screen straight from main, so follow(main) returns it without
        // any tap.
        Navigator.openActiveDetailById(main, "2");
        Activity topic = AppDriver.follow(main);
        assertTrue(topic instanceof ActiveDetailActivity);
        assertEquals("2", last("product/topic").get("topic_id"));
        RecyclerView grid = ((com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView)
                find(topic, TopicFragment.class).getView().findViewById(R.id.paging_recyclerview)).getRecyclerView();
        assertEquals(Arrays.asList("生日应援大屏", "演唱会应援花篮"), titles(grid));
        // an unknown topic: the stand-in's refusal is shown
        Navigator.openActiveDetailById(main, "99");
        // Topic "99" is unknown to the Backend. dialogText reads the tv_detail message of the
        // latest dialog that is showing.
        AppDriver.follow(main);
        assertEquals("话题不存在", dialogText());
    }

    @Test
    public void topicDetails() {
        AppDriver.reset();
        MainActivity main = AppDriver.start(MainActivity.class, null);
        Navigator.openActiveDetailById(main, "1");
        FragmentActivity topic = (FragmentActivity) AppDriver.follow(main);
        TopicFragment page = find(topic, TopicFragment.class);
        page.getView().findViewById(R.id.iv_detail).performClick();
        AppDriver.settle();
        // Views.find also searches child fragment managers, so the WebFragment below is found even
        // though it sits inside the dialog fragment.
        WebDialogFragment dialog = find(topic, WebDialogFragment.class);
        assertNotNull(dialog);
        WebFragment web = find(topic, WebFragment.class);
        assertTrue(shadowOf((WebView) web.getView().findViewById(R.id.web_main)).getLastLoadedUrl().endsWith("web/topic1.html"));
    }

    @Test
    public void joinTopic() {
        AppDriver.reset();
        MainActivity main = AppDriver.start(MainActivity.class, null);
        Navigator.openActiveDetailById(main, "1");
        Activity topic = AppDriver.follow(main);
        TextView join = find(topic, TopicFragment.class).getView().findViewById(R.id.tv_join);
        // The same join view is tapped twice, once before and once after AppDriver.login, and both
        // times the screen is followed from the topic activity.
        assertTrue(join.isEnabled());
        // logged out: the login screen
        join.performClick();
        Activity login = AppDriver.follow(topic);
        assertNotNull(find(login, ThirdLoginFragment.class));
        // logged in: project creation for this topic
        AppDriver.login("1");
        join.performClick();
        Activity create = AppDriver.follow(topic);
        ProjectCreateFragment form = find(create, ProjectCreateFragment.class);
        assertNotNull(form);
        // The project form receives the topic as a serialized TopicInfo under "active_info",
        // carrying the id that was opened.
        assertEquals("1", ((TopicInfo) form.getArguments().getSerializable("active_info")).getTopicId());
    }

    @Test
    public void searchProjectsOrTopics() {
        Backend b = AppDriver.reset();
        MainActivity main = AppDriver.start(MainActivity.class, null);
        main.findViewById(R.id.iv_search).performClick();
        Activity search = AppDriver.follow(main);
        SearchFragment page = find(search, SearchFragment.class);
        EditText input = page.getView().findViewById(R.id.et_search);
        RecyclerView list = ((com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView)
                page.getView().findViewById(R.id.paging_recyclerview)).getRecyclerView();
        // Setting the text is enough to start a search, with no submit key. The search type is "1"
        // when opened from the recommended tab and "2" from the topic tab.
        input.setText("应援");
        AppDriver.settle();
        assertEquals("1", last("product/search_content_list").get("type"));
        assertTrue(texts(row(list, 0)).contains("生日应援大屏"));
        // The outer adapter's count minus its footers leaves 2 results.
        assertEquals(2, list.getAdapter().getItemCount() - ((RecyclerViewAdapter) list.getAdapter()).getFooterViewsCount());

        // an empty query is not sent; one of spaces is, and the refusal is shown
        int sent = b.requests("product/search_content_list").size();
        input.setText("");
        AppDriver.settle();
        assertEquals(sent, b.requests("product/search_content_list").size());
        // A query of two spaces does reach the Backend, and its refusal is shown as the dialog's
        // tv_detail text.
        input.setText("  ");
        AppDriver.settle();
        assertEquals("请输入搜索内容", dialogText());

        // topics: the search icon while the topic tab shows
        ViewGroup tabs = find(main, com.wellatro.app.wds.ui.fragment.home.HomeFragment.class).getView().findViewById(R.id.sliding_tabs);
        clickText(tabs, main.getResources().getStringArray(R.array.index_tab)[1]);
        AppDriver.settle();
        main.findViewById(R.id.iv_search).performClick();
        Activity topics = AppDriver.follow(main);
        SearchFragment topicPage = find(topics, SearchFragment.class);
        ((EditText) topicPage.getView().findViewById(R.id.et_search)).setText("公益");
        AppDriver.settle();
        assertEquals("2", last("product/search_content_list").get("type"));
        RecyclerView topicList = ((com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView)
                topicPage.getView().findViewById(R.id.paging_recyclerview)).getRecyclerView();
        // The row's texts are joined by toString before the check, so the topic name only has to
        // appear somewhere in the row as a substring.
        assertTrue(texts(row(topicList, 0)).toString().contains("春日公益季"));
    }

    @Test
    public void imagesFullScreenSaveOne() {
        Backend b = AppDriver.reset();
        MainActivity main = AppDriver.start(MainActivity.class, null);
        // Opening at index 1 of two URLs shows the second image, so the counter reads "2/2".
        Navigator.openImagePager(main, new ArrayList<>(Arrays.asList(b.url() + "img/up1.png", b.url() + "img/up2.png")), 1);
        Activity pager = AppDriver.follow(main);
        assertTrue(pager instanceof ImagePagerActivity);
        assertTrue(texts(pager).contains("2/2"));
        File dir = Environment.getExternalStorageDirectory();
        // Files are counted through every subfolder of external storage. A larger count after the
        // tap shows the save wrote at least one file.
        int before = count(dir);
        pager.findViewById(R.id.btn_right).performClick();
        AppDriver.settle();
        assertEquals(main.getString(R.string.tips_image_save_success), ShadowToast.getTextOfLatestToast());
        assertTrue(count(dir) > before);
    }

    @Test
    public void inAppWebPage() {
        Backend b = AppDriver.reset();
        MainActivity main = AppDriver.start(MainActivity.class, null);
        Navigator.openWebPage(main, b.url() + "web/fees.html", "收费说明");
        Activity web = AppDriver.follow(main);
        assertTrue(web instanceof DetailActivity);
        WebFragment page = find(web, WebFragment.class);
        // The URL is compared exactly here, because Navigator is passed the full URL built from
        // the Backend.
        assertEquals(b.url() + "web/fees.html", shadowOf((WebView) page.getView().findViewById(R.id.web_main)).getLastLoadedUrl());
        assertTrue(texts(web).contains("收费说明"));
    }

    // ---- helpers ----

    /** Scrolls a list to its end as a finger would: the scroll comes to rest with the last row in view. */
    static void scrollToEnd(RecyclerView rv) {
        // The jump uses the outer adapter's count, so footers are included. A jump alone is not an
        // animated scroll, so a smooth scroll of 200 pixels follows it, and
        // AppDriver.advance(1000) gives that scroll time to finish and come to rest.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        AppDriver.advance(100);
        rv.smoothScrollBy(0, 200);
        AppDriver.advance(1000);
    }

    /** The carousel's page at index (its view's id is the index), brought on screen first. */
    private static View page(android.support.v4.view.ViewPager pager, int index) {
        // Changing page without animation and then advancing lets the pager attach the page's
        // view. Its children are not kept in page order, so the child is matched by id and not by
        // child index.
        pager.setCurrentItem(index, false);
        AppDriver.advance(100);
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getId() == index) return pager.getChildAt(i);
        throw new AssertionError("no page " + index + " of " + pager.getChildCount());
    }

    private static int count(File dir) {
        int n = 0;
        File[] files = dir.listFiles();
        // listFiles returns null for a folder that is missing or cannot be read, and such a folder
        // counts as 0.
        if (files != null) for (File f : files) n += f.isDirectory() ? count(f) : 1;
        return n;
    }

    private static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        // Each item is created and bound anew through row, and the loop is bounded by rows, so
        // headers and footers never appear in the list. Every item has to contain an R.id.tv_title
        // text view.
        for (int i = 0; i < rows(rv); i++) out.add(((TextView) row(rv, i).findViewById(R.id.tv_title)).getText().toString());
        return out;
    }
}
