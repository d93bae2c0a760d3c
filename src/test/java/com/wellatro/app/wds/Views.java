package com.wellatro.app.wds;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.wellatro.app.wds.ui.fragment.project.ProjectDetailFragment;
import com.wellatro.app.wds.ui.view.CustomEditText;
import com.wellatro.app.wds.ui.view.ViewSettingItem;
import com.wellatro.app.wds.ui.view.pagingrecycler.PagingRecyclerView;
import com.wellatro.recyclerview.RecyclerViewAdapter;
import java.util.ArrayList;
import java.util.List;
import org.robolectric.shadows.ShadowDialog;

/** Finds and reads what the app shows (fragments, views, list rows, dialogs) and taps it, for the tests. */
public final class Views {
    private Views() {
    }

    // ---- fragments ----

    /** The first fragment of this class in the activity, child fragments included (null when none). */
    public static <T extends Fragment> T find(Activity a, Class<T> cls) {
        return find(((FragmentActivity) a).getSupportFragmentManager(), cls);
    }

    public static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            T c = find(f.getChildFragmentManager(), cls);
            if (c != null) return c;
        }
        return null;
    }

    /** The activity's own (not a child) fragment of this class; fails when there is none. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T fragment(Activity a, Class<T> cls) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return (T) f;
        throw new AssertionError("no " + cls.getSimpleName() + " on " + a);
    }

    // ---- views ----

    /** The first view of this class under root (root included), or null. */
    public static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null) return t;
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The right-hand text of a settings row (ViewSettingItem). */
    public static String right(View root, int id) {
        return ((ViewSettingItem) root.findViewById(id)).getRightStr();
    }

    public static void type(View root, int id, String text) {
        View v = root.findViewById(id);
        if (v instanceof CustomEditText) ((CustomEditText) v).setText(text);
        else ((TextView) v).setText(text);
    }

    public static void click(View root, int id) {
        View v = root.findViewById(id);
        assertNotNull(v);
        v.performClick();
        AppDriver.settle();
    }

    /** The texts of the shown text views under the activity's window, in tree order. */
    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** The non-empty texts of the visible text views under v, in tree order. */
    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The texts of every view with this id under root (list rows), laid out on a phone-sized screen. */
    public static List<String> texts(View root, int id) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 6000);
        List<String> out = new ArrayList<>();
        collect(root, id, out);
        return out;
    }

    private static void collect(View v, int id, List<String> out) {
        if (v.getId() == id && v instanceof TextView && v.isShown()) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), id, out);
    }

    /** The first text view under v that shows exactly this text, or null. */
    public static View withText(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** Taps what shows this text (the view itself or its nearest clickable parent). */
    public static void clickText(View root, String text) {
        View v = withText(root, text);
        assertNotNull("no view shows " + text, v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
    }

    // ---- lists ----

    /** The RecyclerView of the PagingRecyclerView (R.id.paging_recyclerview) under root. */
    public static RecyclerView list(View root) {
        return ((PagingRecyclerView) root.findViewById(R.id.paging_recyclerview)).getRecyclerView();
    }

    /** The item view at position of a list, built and bound by its own adapter (headers skipped). */
    public static View row(RecyclerView rv, int position) {
        RecyclerView.Adapter a = rv.getAdapter();
        if (a instanceof RecyclerViewAdapter) a = ((RecyclerViewAdapter) a).getInnerAdapter();
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> inner = a;
        RecyclerView.ViewHolder h = inner.createViewHolder(rv, inner.getItemViewType(position));
        inner.bindViewHolder(h, position);
        return h.itemView;
    }

    /** The number of items of a list (headers and footers of a RecyclerViewAdapter not counted). */
    public static int rows(RecyclerView rv) {
        RecyclerView.Adapter a = rv.getAdapter();
        return a instanceof RecyclerViewAdapter ? ((RecyclerViewAdapter) a).getInnerAdapter().getItemCount() : a.getItemCount();
    }

    /** The header of a project's page (the first row of ProjectDetailFragment's list), scrolled into view if need be. */
    public static View header(Activity page) {
        RecyclerView rv = list(find(page, ProjectDetailFragment.class).getView());
        View h = rv.getLayoutManager().findViewByPosition(0);
        if (h == null) {
            rv.scrollToPosition(0);
            AppDriver.advance(100);
            h = rv.getLayoutManager().findViewByPosition(0);
        }
        return h;
    }

    // ---- dialogs ----

    /** The message of the app's latest one-button dialog (CommonDialog) that is showing. */
    public static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertNotNull(d);
        assertTrue(d.isShowing());
        View detail = d.getWindow().getDecorView().findViewById(R.id.tv_detail);
        return detail != null ? ((TextView) detail).getText().toString() : String.join("|", texts(d.getWindow().getDecorView()));
    }

    /** Whether a dialog shown after the first `since` dialogs of the run holds this text. */
    public static boolean shownSince(int since, String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        return shown.subList(since, shown.size()).stream().anyMatch(d -> texts(d.getWindow().getDecorView()).contains(text));
    }

    /** Taps a button of the app's latest dialog (CommonDialog: btn_ok, btn_ok_1, btn_cancel) and settles. */
    public static void tapDialog(int buttonId) {
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
        AppDriver.settle();
    }
}
