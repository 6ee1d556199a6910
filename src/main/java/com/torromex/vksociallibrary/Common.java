/*
 * Static helpers for the VK library: a Jackson mapper that ignores unknown fields, a circle crop
 * for avatars, and a currency icon chosen from the host's input held by VkSocialManager. None of
 * the helpers keeps state of its own.
 */
package com.torromex.vksociallibrary;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.torromex.vksociallibrary.model.VkBaseInput;
import com.torromex.vksociallibrary.model.VkSocialManager;

/**
 * Helpers shared by the library's screens and requests.
 */
public class Common {

    /**
     * Mapper for VK answers; fields the entities do not name are skipped.
     */
    public static ObjectMapper createMapper() {
        return new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    /**
     * Crops the middle square of the bitmap to a circle; the corners are transparent.
     */
    public static Bitmap createCircleBitmap(Bitmap bitmap) {
        // Side of the largest square that fits; a 200x100 bitmap gives 100, and the square is cut
        // from x 50, y 0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The offsets split the extra width or height evenly, so the middle square is taken.
        Bitmap squared = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2, size, size);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);

        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float radius = size / 2f;
        // Center and radius are both half the side, so the circle touches all four edges of the
        // square.
        new Canvas(result).drawCircle(radius, radius, radius, paint);

        // createBitmap can return the source itself when the crop covers all of it, as with an
        // already square bitmap; that object belongs to the caller and is not recycled.
        if (squared != bitmap) {
            squared.recycle();
        }
        return result;
    }

    /**
     * Shows the icon of the currency the host pays its rewards in.
     */
    public static void setImageMoneyInImageView(ImageView imageView) {
        VkBaseInput input = VkSocialManager.getInstance().getVkBaseInput();
        // Gold is shown when there is no host input, and the default branch below also covers GOLD
        // and any type not listed.
        VkBaseInput.TypeMoney typeMoney = input == null ? VkBaseInput.TypeMoney.GOLD : input.getTypeMoney();
        switch (typeMoney) {
            case CRYSTALS:
                imageView.setImageResource(R.drawable.money_crystals);
                break;
            case STARS:
                imageView.setImageResource(R.drawable.money_stars);
                break;
            case DRUGS:
                imageView.setImageResource(R.drawable.money_drugs);
                break;
            case CREDITS:
                imageView.setImageResource(R.drawable.money_credits);
                break;
            default:
                imageView.setImageResource(R.drawable.money_gold);
                break;
        }
    }
}
