/*
 * The favourites page: the films stored by MyFavoriteDBManager (the player's favourite button
 * adds and removes them), the latest added first; choosing one plays it.
 */
package com.quamevan.tv.history;

import android.content.Context;

import com.quamevan.player.download.MyFavoriteDBManager;
import com.quamevan.tv.R;

import java.util.ArrayList;
import java.util.List;

public class MyFavoriteFragment4TV extends FilmStoreFragment4TV {
    @Override
    int getTitle() {
        return R.string.lists_favorite_title;
    }

    @Override
    List<Film> loadFilms(Context context) {
        List<Film> films = new ArrayList<>();
        for (MyFavoriteDBManager.Favorite favorite : new MyFavoriteDBManager(context).getFavoriteList()) {
            films.add(new Film(favorite.mFilmId, null, favorite.mName, null, favorite.mImgUrl));
        }
        return films;
    }
}
