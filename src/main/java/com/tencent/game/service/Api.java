/*
 * Retrofit description of the game-URL request. With RetrofitFactory's scalars converter the body
 * arrives as a plain String, and Retrofit leaves null query values out of the request.
 */
package com.tencent.game.service;

import io.reactivex.Observable;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface Api {
    /**
     * 游戏链接（pg 为 HTML）
     */
    @GET("live/gameUrl")
    Observable<String> getGameUrl(@Query("liveCode") String liveCode, @Query("gameType") String gameType,
                                  @Query("kind") String kind, @Query("flag") String flag);
}
