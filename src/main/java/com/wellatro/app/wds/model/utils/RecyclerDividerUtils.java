/*
 * Adds spacing decorations to RecyclerViews, with sizes read from dimension resources. addDivider
 * puts a gap left of every item except the first. addImageDivider and addGridDivider first empty
 * the view's decoration list by reflection and then add one new decoration, so repeated calls do
 * not stack offsets. The grid decoration spreads one space value across columns so outer edges and
 * inner gaps come out equal.
 */
package com.wellatro.app.wds.model.utils;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.wellatro.app.wds.R;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class RecyclerDividerUtils {
    
    /**
     * Static, so it is shared by every RecyclerView passed to addGridDivider and refers only to
     * the latest decoration created.
     */
    public static GridSpaceDecoration gridDecoration;
    
    /**
     * 添加分割线
     * @param context
     * @param rv
     */
    public static void addDivider(Context context, RecyclerView rv){
        if(rv != null && context != null){
            int divider_width = context.getResources().getDimensionPixelSize(R.dimen.recycler_divider_height);
            rv.addItemDecoration(new LeftSpaceDecoration(divider_width));
        }
    }

    /**
     *
     * @param context
     * @param rv
     * @param spanCount 列数
     */
    public static void addGridDivider(Context context, RecyclerView rv, int spanCount){
        if(rv != null ){
            int divider_width = context.getResources().getDimensionPixelSize(R.dimen.image_recycler_divider);
            // The previous grid decoration is removed through the public API, then the private
            // list is cleared. After the add below, only the new grid decoration remains.
            rv.removeItemDecoration(gridDecoration);
            clearItemDecorations(rv);
            gridDecoration = new GridSpaceDecoration(divider_width,spanCount);
            rv.addItemDecoration(gridDecoration);
        }
    }
    
    /**
     * 通过反射清空已经添加过的分割线
     * @param view
     * @return 始终返回false
     */
    public static boolean clearItemDecorations(RecyclerView view){
        try {
            // Reads RecyclerView's private mItemDecorations list; any exception is printed and
            // swallowed, and the decorations stay in place.
            Field field = view.getClass().getDeclaredField("mItemDecorations");
            field.setAccessible(true);
            ArrayList itemDecoration = (ArrayList) field.get(view);
            if (itemDecoration != null)
                itemDecoration.clear();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 添加选择图片分割线
     * @param context
     * @param rv
     */
    public static void addImageDivider(Context context, RecyclerView rv){
        if(rv != null && context != null){
            clearItemDecorations(rv);
            int divider_width = context.getResources().getDimensionPixelSize(R.dimen.image_recycler_divider);
            rv.addItemDecoration(new ItemSpaceDecoration(divider_width));
        }
    }



    /**
     * 左侧分割线
     */
    public static class LeftSpaceDecoration extends RecyclerView.ItemDecoration{

        private int space;

        public LeftSpaceDecoration(int space){
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Only the first child gets no left offset, so space appears between items but not
            // before the first.
            if(parent.getChildPosition(view) != 0){
                outRect.left = space;
            }
        }
    }

    /**
     * 选择图片分割线
     */
    public static class ItemSpaceDecoration extends RecyclerView.ItemDecoration{
        private int space;

        public ItemSpaceDecoration(int space) {
            this.space = space;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Top space goes to position 0 and also to -1, which is returned when the view's
            // adapter position is unknown. Every item gets space on the other three sides.
            if (parent.getChildAdapterPosition(view) <= 0)
                outRect.top = space;
            outRect.right = space;
            outRect.left = space;
            outRect.bottom = space;
        }
    }

    /**
     * 网格分割线
     */
    public static class GridSpaceDecoration extends RecyclerView.ItemDecoration{
        private int space;
        private int spanCount = 3;
        private boolean enabled = true;

        public GridSpaceDecoration(int space, int spanCount) {
            this.space = space;
            this.spanCount = spanCount;
        }
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            int position = parent.getChildAdapterPosition(view);
            if(position > -1){
                // Example with space 30 and spanCount 3: column 0 gets left 30 and right 10,
                // column 1 gets 20 and 20, and column 2 gets 10 and 30. Each inner gap therefore
                // sums to 30 and each outer edge is 30.
                int column = (position-0) % spanCount ;
                if (enabled) {
                    outRect.left = space - column * space / spanCount;
                    outRect.right = (column + 1) * space / spanCount;
                    // Only the first row, positions below spanCount, gets top space; bottom space
                    // on every item separates the rows.
                    if ((position-0) < spanCount) {
                        outRect.top = space;
                    }
                    outRect.bottom = space;
                }
            }
        }
    }
}
