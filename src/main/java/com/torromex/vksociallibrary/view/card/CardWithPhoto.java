/*
 * Base RecyclerView holder that finds the photo ImageView and reports its current height, which
 * the subclasses pass as the requested size of photo URLs.
 */
package com.torromex.vksociallibrary.view.card;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.torromex.vksociallibrary.R;

/**
 * Общий класс для карточек с фотографией
 */
public class CardWithPhoto extends RecyclerView.ViewHolder {

    protected ImageView photo;

    public CardWithPhoto(View itemView) {
        super(itemView);
        photo = itemView.findViewById(R.id.photo);
    }

    public int getPhotoImageViewHeightWidth() {
        return photo.getHeight();
    }
}
