/*
 * Renders a 110-pixel-square group avatar from a list of profile bitmaps and keeps results in a
 * static LRU cache keyed by a long. getCachedBitmap lazily creates that cache, sized in bytes from
 * the app's memory class. It must run before cacheAvatar, which throws while the cache is still
 * unset. cacheAvatar renders through createAvatar and stores the result under the key. The three
 * static paints are set up once at class load and shared by every render, and createAvatar changes
 * the stroke width and the shader on them each call.
 */
package app.contacts;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.LruCache;

import androidx.core.content.ContextCompat;

import kotlin.jvm.internal.Intrinsics;
import shapes.PathShapes;

import java.util.List;

public final class GroupAvatar {
    /**
     * Null until the first getCachedBitmap call; every access afterwards reuses the same instance.
     */
    public static LruCache<Long, Bitmap> memoryCache;
    public static final Paint fillPaint = new Paint();
    public static final Paint strokePaint = new Paint();
    public static final Paint shaderPaint = new Paint();

    static {
        Paint fill = fillPaint;
        fill.setColor(Color.parseColor(""));
        fill.setAntiAlias(true);
        Paint stroke = strokePaint;
        stroke.setColor(Color.parseColor(""));
        stroke.setAntiAlias(true);
        stroke.setStyle(Paint.Style.STROKE);
        Paint imagePaint = shaderPaint;
        imagePaint.setAntiAlias(true);
        imagePaint.setFilterBitmap(true);
    }

    public static Bitmap getCachedBitmap(Context context, long key) {
        Intrinsics.checkNotNullParameter(context, "context");
        if (memoryCache == null) {
            Intrinsics.checkNotNullParameter(context, "context");
            ActivityManager activityManager = ContextCompat.getSystemService(context, ActivityManager.class);
            // Bit 1048576 is ApplicationInfo.FLAG_LARGE_HEAP; when it is set, the large memory
            // class is used for the budget.
            boolean largeHeap = (context.getApplicationInfo().flags & 1048576) != 0;
            Intrinsics.checkNotNull(activityManager);
            // Cache limit is a seventh of the app's memory class
            memoryCache = new LruCache<Long, Bitmap>((int) ((largeHeap ? activityManager.getLargeMemoryClass() : activityManager.getMemoryClass()) * 1048576L / 7)) {
                @Override
                protected int sizeOf(Long key, Bitmap value) {
                    // Counting pixel bytes makes the constructor's limit a byte budget rather than
                    // an entry count.
                    return value.getByteCount();
                }
            };
        }
        LruCache<Long, Bitmap> lruCache = memoryCache;
        if (lruCache != null) {
            return lruCache.get(Long.valueOf(key));
        }
        Intrinsics.throwUninitializedPropertyAccessException("memoryCache");
        throw null;
    }

    public static Bitmap cacheAvatar(Context context, long key, List<Bitmap> profileImages) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(profileImages, "profileImages");
        // Renders anew on every call, even when the key is already cached; put then replaces the
        // old entry.
        Bitmap createAvatar = createAvatar(context, profileImages);
        LruCache<Long, Bitmap> lruCache = memoryCache;
        // Only getCachedBitmap creates the cache, so calling this before it throws.
        if (lruCache != null) {
            lruCache.put(Long.valueOf(key), createAvatar);
            return createAvatar;
        }
        Intrinsics.throwUninitializedPropertyAccessException("memoryCache");
        throw null;
    }

    public static Bitmap createAvatar(Context context, List<Bitmap> profileImages) {
        Rect rect;
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(profileImages, "profileImages");
        int side = 110;
        // Canvas size is fixed at 110 pixels, not scaled by density; every rect below assumes it.
        Bitmap createBitmap = Bitmap.createBitmap(110, 110, Bitmap.Config.ARGB_8888);
        Intrinsics.checkNotNullExpressionValue(createBitmap, "createBitmap(110, 110, Bitmap.Config.ARGB_8888)");
        Canvas canvas = new Canvas(createBitmap);
        Path path = new Path();
        Paint paint = strokePaint;
        // Truncated to whole pixels: density 2 gives 1, and density 1 gives 0, which Android draws
        // as a hairline.
        paint.setStrokeWidth((int) (context.getResources().getDisplayMetrics().density * 0.5f));
        int size = profileImages.size();
        int index = 0;
        while (index < size) {
            canvas.save();
            int imageCount = profileImages.size();
            float baseSize = Math.min(side, side);
            // Each image's cell shrinks as more images share the avatar
            int cellSize = (int) (imageCount != 2 ? imageCount != 3 ? imageCount != 4 ? baseSize : (23.0f * baseSize) / 48.0f : (baseSize * 25.0f) / 48.0f : (baseSize * 30.0f) / 48.0f);
            if (imageCount != 1) {
                if (imageCount == 2) {
                    // Two cells overlap diagonally: index 0 at (0,0)-(68,68), index 1 at
                    // (42,42)-(110,110).
                    if (index == 0) {
                        rect = new Rect(0, 0, cellSize, cellSize);
                    } else {
                        rect = new Rect(110 - cellSize, 110 - cellSize, 110, 110);
                    }
                } else if (imageCount != 3) {
                    if (imageCount != 4) {
                        rect = new Rect();
                    } else if (index == 0) {
                        rect = new Rect(0, 0, cellSize, cellSize);
                    } else if (index == 1) {
                        rect = new Rect(110 - cellSize, 0, 110, cellSize);
                    } else if (index != 2) {
                        rect = new Rect(110 - cellSize, 110 - cellSize, 110, 110);
                    } else {
                        rect = new Rect(0, 110 - cellSize, cellSize, 110);
                    }
                } else {
                    // Three cells: index 0 is centred on top with offset (110-57)/2 = 26, giving
                    // (26,0)-(83,57); the other two sit in the bottom corners.
                    int offset = (110 - cellSize) / 2;
                    if (index == 0) {
                        rect = new Rect(offset, 0, offset + cellSize, cellSize);
                    } else if (index == 1) {
                        rect = new Rect(0, 110 - cellSize, cellSize, 110);
                    } else {
                        rect = new Rect(110 - cellSize, 110 - cellSize, 110, 110);
                    }
                }
            } else {
                rect = new Rect(0, 0, 110, 110);
            }
            // The extra pixel, together with the width and height reduced by 2 below, keeps a
            // 1-pixel margin inside the cell.
            canvas.translate(rect.left + 1, rect.top + 1);
            int shapeCount = profileImages.size();
            // Only the two- and three-image layouts use shapes other than 0
            int shapeIndex = shapeCount != 2 ? (shapeCount != 3 ? 0 : (index == 0 ? 0 : (index == 1 ? 2 : 3))) : (index == 0 ? 1 : 0);
            path.set(PathShapes.getShape(shapeIndex));
            // The path is refitted for every cell, since path.set above replaced it with the raw
            // shape.
            PathShapes.fitToSize(path, (rect.width() - (context.getResources().getDisplayMetrics().density * 0.0f)) - 2, (rect.height() - (context.getResources().getDisplayMetrics().density * 0.0f)) - 2, context.getResources().getDisplayMetrics().density * 0.0f);
            canvas.save();
            // The fill is drawn one pixel lower than the image path, so it shows beneath the
            // picture's lower edge.
            canvas.translate(0.0f, 1.0f);
            canvas.drawPath(path, fillPaint);
            canvas.restore();
            Matrix matrix = new Matrix();
            // Scales the bitmap by cell width over 110, e.g. 68/110 ≈ 0.62 for two images; both
            // axes use the width.
            matrix.postScale(rect.width() / 110.0f, rect.width() / 110.0f);
            Bitmap image = profileImages.get(index);
            // A null entry leaves only the offset fill shape in its cell, with no image or
            // outline.
            if (image != null) {
                Shader.TileMode tileMode = Shader.TileMode.CLAMP;
                BitmapShader bitmapShader = new BitmapShader(image, tileMode, tileMode);
                bitmapShader.setLocalMatrix(matrix);
                Paint imagePaint = shaderPaint;
                imagePaint.setShader(bitmapShader);
                canvas.drawPath(path, imagePaint);
                canvas.drawPath(path, paint);
            }
            canvas.restore();
            index++;
            side = 110;
        }
        return createBitmap;
    }
}
