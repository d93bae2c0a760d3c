/*
 * Plays an animated GIF from the view's source resource using android.graphics.Movie, either
 * looping continuously or once per click. The constructor decodes the raw resource, records the
 * frame size and, when auto play is off, registers the view as its own click listener. onMeasure
 * then sizes the view to the GIF. onDraw chooses between looping, a single pass driven by
 * drawMovieFrame, and a still first frame. When no resource id is found or decoding fails, movie
 * stays null and the view behaves as a plain ImageView.
 */
package com.wellatro.app.wds.ui.view.image;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import com.wellatro.app.wds.R;
import com.wellatro.app.wds.model.utils.FileUtils;

import java.io.InputStream;
import java.lang.reflect.Field;

public class PowerImageView extends ImageView implements View.OnClickListener
{
    private boolean autoPlay; // 是否自动播放
    private boolean playing; // 播放状态
    private Movie movie; // Gif对象
    private int movieWidth, movieHeight; // Gif图片宽高
    private long movieStartTime; // 开始播放的时间
    private Bitmap frameBitmap;// 停止时居中绘制的图片

    public PowerImageView(Context context)
    {
        super(context);
    }

    public PowerImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public PowerImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PowerImageView);
        // autoPlay is read before resolveSourceResId because that helper recycles the typed array,
        // which must not be read afterwards.
        boolean autoPlayAttr = typedArray.getBoolean(0, false);

        int srcId = resolveSourceResId(typedArray, context, attrs);

        if (srcId == 0)
        {
            // With no source, movie stays null, so onMeasure and onDraw fall back to ImageView
            // behaviour.
            return;
        }

        // Gif图片输入流
        InputStream source = getResources().openRawResource(srcId);

        // Gif解码
        movie = Movie.decodeStream(source);

        if (movie == null)
        {
            FileUtils.closeQuietly(source);
            return;
        }

        // 是否自动播放
        autoPlay = autoPlayAttr;

        // This second decode reads from the stream Movie has already consumed; only the bitmap's
        // width and height are kept before it is recycled.
        Bitmap bitmap = BitmapFactory.decodeStream(source); // 用于获取Gif宽高
        FileUtils.closeQuietly(source);
        movieWidth = bitmap.getWidth();
        movieHeight = bitmap.getHeight();
        bitmap.recycle();

        if (!autoPlay)
        {
            // A click starts one playback pass; with autoPlay the animation loops anyway, so no
            // listener is registered.
            setOnClickListener(this);
        }

    }

    private int resolveSourceResId(TypedArray typedArray, Context context, AttributeSet attrs)
    {
        int resId = 0;
        try
        {
            // Reads the TypedValue held in TypedArray's private mValue field by reflection and
            // takes its resourceId. Any failure is printed and leaves the id at 0.
            Field field = TypedArray.class.getDeclaredField("mValue");
            field.setAccessible(true);
            TypedValue typedValue = (TypedValue) field.get(typedArray);
            resId = typedValue.resourceId;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The typed array is recycled whether or not the lookup succeeded, so the caller must
            // finish reading attributes before calling this.
            if (typedArray != null)
            {
                typedArray.recycle();
            }
        }
        return resId;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // With a decoded GIF, the measured size is forced to the GIF's pixel size regardless of
        // the measure specs.
        if (movie != null)
        {
            // 设置控件宽高
            setMeasuredDimension(movieWidth, movieHeight);
        }
    }

    /**
     * 绘制每一帧
     * 
     * @param canvas
     * @return true:一轮播放结束，false:未结束
     */
    private boolean drawMovieFrame(Canvas canvas)
    {
        // 当前时间
        long curTime = SystemClock.uptimeMillis();
        // A start time of 0 means no pass is running, so the first frame of each pass records the
        // current uptime.
        if (movieStartTime == 0)
        {
            // 如果是第一次绘制，记录当前时间为开始时间
            movieStartTime = curTime;
        }

        int duaration = movie.duration();
        // A duration of 0 becomes 1000 ms. This avoids a zero divisor in the modulo and lets a
        // single pass end after one second.
        if (duaration == 0)
        {
            // 异常图
            duaration = 1000;
        }

        // 相对于开始时间的播放位置
        int relTime = (int) ((curTime - movieStartTime) % duaration);
        // 设置绘制哪一帧
        movie.setTime(relTime);

        // For example, with a duration of 800 and 1900 ms elapsed, relTime is 1900 % 800 = 300, so
        // frame time 300 is drawn; since elapsed is at least 800, the pass counts as over.
        boolean isOver = false;
        // Gif绘制
        movie.draw(canvas, 0, 0);

        // 播放一轮结束后将isOver置为true
        if (curTime - movieStartTime >= duaration)
        {
            isOver = true;
            // Resetting the start time makes the next call begin a new pass from time 0.
            movieStartTime = 0;
        }
        return isOver;
    }

    @Override
    public void onClick(View v)
    {
        // Only clicks on a view with this view's own id start playback.
        if (v.getId() == getId())
        {
            playing = true;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        if (movie == null)
        {
            super.onDraw(canvas);
        }
        else
        {
            if (autoPlay)
            {
                // 不间断重复播放
                drawMovieFrame(canvas);
                // Calling invalidate from inside onDraw schedules the next frame, which keeps the
                // animation redrawing for as long as it loops.
                invalidate();
            }
            else if (playing)
            {
                // 单次播放
                boolean isOver = drawMovieFrame(canvas);
                if (isOver)
                {
                    // Once a pass ends, playing is cleared, and the invalidate below redraws the
                    // still first frame.
                    playing = false;
                }
                invalidate();
            }
            else
            {
                // 播放结束状态显示第一帧
                movie.setTime(0);
                movie.draw(canvas, 0, 0);
                // 左上角坐标
                if (frameBitmap != null)
                {
                    // Centres the bitmap over the GIF: a 200x100 GIF with a 40x40 bitmap gives x =
                    // 80 and y = 30.
                    int x = (movieWidth - frameBitmap.getWidth()) / 2;
                    int y = (movieHeight - frameBitmap.getHeight()) / 2;
                    // 图片居中绘制
                    canvas.drawBitmap(frameBitmap, x, y, null);
                }
            }
        }
    }
}
