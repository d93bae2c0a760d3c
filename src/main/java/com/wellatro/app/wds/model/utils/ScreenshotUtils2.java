/*
 * Renders a view hierarchy into one tall bitmap, including ListView rows that are off screen.
 * captureGroup measures the group, collectSnapshots walks it into per-view Snapshot bitmaps, and
 * composeBitmap stacks them top to bottom over backgroundColor. saveGroupSnapshot captures on the
 * calling thread, keeps the result in the shared snapshotBitmap and writes it to a file on a new
 * thread, reporting back on the main thread. recycleBitmap and the write step both lock on the
 * class, so a recycle cannot land in the middle of a write.
 */
package com.wellatro.app.wds.model.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.ColorInt;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ScreenshotUtils2 {
    /**
     * The bitmap from the latest saveGroupSnapshot; only recycleBitmap releases and clears it.
     */
    private static Bitmap snapshotBitmap;
    /**
     * Read by composeBitmap and overwritten by every saveGroupSnapshot call, so it is shared by
     * all captures; it defaults to fully transparent.
     */
    public static int backgroundColor = 0x00000000;

    public static Bitmap captureGroup(ViewGroup viewGroup, int screenshotWidth) {
        // 设置测量规格，如果指定截屏宽度为非法值（小于等于0），将分别宽度类型：
        if (screenshotWidth > 0) {
            /** 调用View中的measure方法，真正的测量动作的方法为 onMeasure()方法
             * 其中的两个参数作specification的生成，参数为 size 和 mode
             * size为视图期望的尺寸，在Android中一共定义了三种mode
             * MeasureSpec.EXACTLY:当子视图中的某个LayoutParams为match_parent或指定某个值时会将mode赋值EXACTLY，表示视图已经知道了它期望的尺寸，父视图也将确保子视图不会超过此尺寸
             * MeasureSpec.AT_MOST:当子视图的某个LayoutParams为warp_content时，mode会使用此值，确保子视图不会超过父视图内容范围
             * MeasureSpec.UNSPECIFIED:未定义模式，父控件没有对子控件做任何约束，子控件按其所需任意显示，一般只在系统内部使用到
             * MeasureSpec的32位值，高两位用作指定每个子视图的约束规则，低30位用来指定每个子视图的尺寸,
             */
            viewGroup.measure(
                    // 宽度为传入的值，格式为MeasureSpec.EXACTLY
                    View.MeasureSpec.makeMeasureSpec(screenshotWidth, View.MeasureSpec.EXACTLY),
                    // 高度不确定，不能够定义
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
        } else if (viewGroup.getWidth() <= 0){
            // 当前 View 宽度无效，宽高均不定义
            viewGroup.measure(
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
        } else {
            // 当前 View 宽度已固定合理值，截屏宽度将使用当前已固定的合理值。
            screenshotWidth = viewGroup.getWidth();
        }

        // 使用显式声明的值（校验后），或已声明的值，用作返回的Bitmap的宽度依据。
        if (screenshotWidth <= 0) {
            // 使用未定义格式的值作为返回值参考
            screenshotWidth = viewGroup.getMeasuredWidth();
        }

        // 截屏获取子View的快照List，整合快照List生成目标视图的位图快照
        List<Snapshot> snapshots = collectSnapshots(viewGroup, new ArrayList<Snapshot>());

        // 计算目标视图位图快照总高度，按快照的创建规则，不同快照间无缝拼接。
        int totalHeight = 0;
        for (Snapshot snapshot : snapshots) {
            totalHeight += snapshot.height;
        }

        return composeBitmap(snapshots, screenshotWidth, totalHeight);
    }

    /**
     * Width and height are raised to at least 1, since Bitmap.createBitmap throws for 0, e.g. for
     * a group with no snapshots. Snapshots without a bitmap are skipped.
     */
    public static Bitmap composeBitmap(List<Snapshot> snapshots, int width, int height) {
        // 创建返回值Bitmap
        Bitmap returnBitmap = Bitmap.createBitmap(
                Math.max(1, width),
                Math.max(1, height),
                Bitmap.Config.ARGB_8888
        );
        // 使用Canvas用作叠加生成返回值
        Canvas canvas = new Canvas(returnBitmap);
        // 使用背景色填充背景
        canvas.drawColor(backgroundColor);
        // Snapshots are drawn unscaled at x 0, so any part wider than the canvas width is cut off
        // on the right.
        Paint paint = new Paint();
        // 已绘制的高度
        int heightDrawn = 0;
        for (Snapshot snapshot : snapshots) {
            Bitmap snapshotBm = snapshot.bitmap;
            if (snapshotBm == null) {
                continue;
            }
            /** 绘制快照
             * @param bitmap 要绘制的快照数据
             * @param left 此快照Bitmap绘制的起点距画布左边的距离
             * @param top 此快照Bitmap绘制的起点距画布顶部的距离
             * @param paint 绘制时的画笔描述
             * 在指定位置绘制快照数据
             */
            canvas.drawBitmap(snapshotBm, 0, heightDrawn, paint);
            // 累计已绘高度
            heightDrawn += snapshotBm.getHeight();
        }
        // 返回截屏生成的位图对象
        return returnBitmap;
    }

    /**
     * 截取指定宽度下的位图快照，该方法并不对其子视图进行遍历。
     *
     * @param targetView 目标视图
     * @param snapshotWidth 用作截屏宽度参照的值
     * @return 目标视图的位图截屏
     */
    public static Snapshot captureSnapshot(View targetView, int snapshotWidth) {
        return captureViewSnapshot(targetView, snapshotWidth);
    }

    /**
     * Appends to the list passed in and returns that same list, so recursive calls fill one list
     * in layout order. The width comes from the parent's measured width, so the parent must be
     * measured first, as captureGroup does.
     */
    public static List<Snapshot> collectSnapshots(ViewGroup parent, List<Snapshot> snapshots) {
        int screenshotWidth = parent.getMeasuredWidth();
        // 判断是否为ListView、RecyclerView对象、AbsListView（如：GridView）
        if (parent instanceof ListView) {
            // ListView rows are rebuilt one by one from the adapter, so rows scrolled out of view
            // are included too.
            snapshots.addAll(captureListView((ListView) parent));
        } else if (parent instanceof RecyclerView) {
            // A RecyclerView and any other AbsListView, such as GridView, are captured as one
            // view, so only their laid-out content appears.
            snapshots.add(captureSnapshot((RecyclerView) parent, screenshotWidth));
        } else if (parent instanceof AbsListView) {
            snapshots.add(captureSnapshot(parent, screenshotWidth));
        } else {
            // 如果无单独处理的对象，则遍历其子视图，列表式视图递归处理，其它视图按普通截屏保存。
            int childCount = parent.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                // 如果是可截列表式视图子视图，则递归调用.
                if (isScrollable(child)) {
                    // 列表式视图肯定也是ViewGroup的实例
                    collectSnapshots((ViewGroup) child, snapshots);
                    continue;
                }
                snapshots.add(captureSnapshot(child, screenshotWidth));
            }
        }
        return snapshots;
    }

    /**
     * Returns an empty list for a null list or a list without an adapter. Each position inflates a
     * fresh row (convertView null) and measures it at the list's width, so every row keeps its own
     * drawing cache at once.
     */
    public static List<Snapshot> captureListView(ListView listView) {
        List<Snapshot> snapshots = new ArrayList<>();

        if (listView == null || listView.getAdapter() == null) {
            return snapshots;
        }

        ListAdapter adapter = listView.getAdapter();
        int dataCount = adapter.getCount();
        for (int position = 0; position < dataCount; position++) {
            View listItemView = adapter.getView(position, null, listView);
            Snapshot snapshot = captureViewSnapshot(listItemView, listView.getMeasuredWidth());
            snapshots.add(snapshot);
        }

        return snapshots;
    }

    public static Snapshot captureViewSnapshot(View targetView, int snapshotWidth) {
        // 判断是否已有正确的测量信息，如果没有，先通知其测量并分配位置，以获取高度：
        if (targetView.getWidth() <= 0 || targetView.getHeight() <= 0) {
            targetView.measure(
                    View.MeasureSpec.makeMeasureSpec(snapshotWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            );
            targetView.layout(
                    0,
                    0,
                    targetView.getMeasuredWidth(),
                    targetView.getMeasuredHeight()
            );
        }
        // getDrawingCache can return null, e.g. for a view too large to cache, and the Snapshot
        // then carries a null bitmap.
        targetView.setDrawingCacheEnabled(true);
        targetView.buildDrawingCache();

        return new Snapshot(targetView.getDrawingCache(), targetView.getMeasuredHeight());
    }

    public static void recycleBitmap() {
        // Takes the same lock as the file write in saveGroupSnapshot, so the bitmap is never
        // recycled while it is being saved.
        synchronized (ScreenshotUtils2.class) {
            if (snapshotBitmap != null) {
                snapshotBitmap.recycle();
                snapshotBitmap = null;
                System.gc();
            }
        }
    }

    /**
     * backgroundColor is set before capturing because composeBitmap reads the static field.
     * Capturing measures and draws views, so it runs on the calling thread; only the file write
     * moves to a new thread.
     */
    public static void saveGroupSnapshot(final ViewGroup group, final int width, @ColorInt int backgroundColor, final OnSnapshotSavedListener listener) {
        ScreenshotUtils2.backgroundColor = backgroundColor;
        final Bitmap bitmap = captureGroup(group, width);
        synchronized (ScreenshotUtils2.class) {
            snapshotBitmap = bitmap;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The bitmap of this capture is kept in a local, so a later capture does not
                // replace it.
                // A file that could not be written is reported with a null path.
                String path = ScreenshotUtils.createDefaultScreenshotFile(group.getContext()).getAbsolutePath();
                synchronized (ScreenshotUtils2.class) {
                    // Checked under the lock, so a bitmap recycled earlier by recycleBitmap is not
                    // written and yields a null path.
                    if (bitmap.isRecycled() || !ScreenshotUtils.saveBitmap(bitmap, path)) {
                        path = null;
                    }
                }
                final String screenSnapshotPath = path;
                // The listener runs on the main thread and receives the bitmap even when the path
                // is null.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onSnapshotSaved(screenSnapshotPath, bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * ListView extends AbsListView, so this is true exactly for AbsListView instances.
     */
    private static boolean isScrollable(View view) {
        return view instanceof ListView
                || view instanceof AbsListView;
    }

    /**
     * bitmap may be null when the drawing cache could not be built; height is the view's measured
     * height.
     */
    public static class Snapshot {
        public Bitmap bitmap;
        public int height;

        public Snapshot() {
        }

        public Snapshot(Bitmap bitmap, int height) {
            this.bitmap = bitmap;
            this.height = height;
        }
    }

    /**
     * path is null when the file could not be written or the bitmap was already recycled.
     */
    public static interface OnSnapshotSavedListener {
        public void onSnapshotSaved(String path, Bitmap bitmap);
    }
}
