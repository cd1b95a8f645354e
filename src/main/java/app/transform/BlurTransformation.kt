/*
 * Glide bitmap transformation that scales the source to the requested size and blurs it with
 * RenderScript's intrinsic blur. The radius is written into the disk cache key, so results blurred
 * at different radii are cached separately.
 */
package app.transform

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Blur transformation.
 */
class BlurTransformation(
    private val context: Context,
    private var radius: Int,
) : BitmapTransformation() {

    public override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("blur transformation$radius".toByteArray())
    }

    /**
     * The bitmap pool is not used; every call creates a new output bitmap.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        return applyBlur(context, toTransform, radius, outWidth, outHeight)
    }

    companion object {
        private fun applyBlur(
            context: Context,
            bitmap: Bitmap,
            radius: Int,
            outWidth: Int,
            outHeight: Int,
        ): Bitmap {
            // The input is scaled to outWidth by outHeight first so the input and output
            // allocations match in size; a new RenderScript context is made on each call, and it
            // and its allocations are destroyed after the copy back.
            val outputBitmap = Bitmap.createBitmap(outWidth, outHeight, Bitmap.Config.ARGB_8888)
            val renderScript = RenderScript.create(context)
            val intrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
            val input = Allocation.createFromBitmap(
                renderScript,
                Bitmap.createScaledBitmap(bitmap, outWidth, outHeight, true),
            )
            val output = Allocation.createFromBitmap(renderScript, outputBitmap)
            // ScriptIntrinsicBlur accepts radii above 0 up to 25; other values make setRadius
            // throw.
            intrinsicBlur.setRadius(radius.toFloat())
            intrinsicBlur.setInput(input)
            intrinsicBlur.forEach(output)
            output.copyTo(outputBitmap)
            input.destroy()
            output.destroy()
            intrinsicBlur.destroy()
            renderScript.destroy()
            return outputBitmap
        }
    }
}
