/*
 * Retrofit endpoints for device pairing and browsing, each returning an RxJava Observable.
 * getSession posts a PairBody and yields a SessionResponse. Every other call names a session_id in
 * its path.
 */
package com.alriza.tourmonk.VRsales.api;

import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

public interface VrApiInterface {
    @POST("/devices/pair/")
    Observable<SessionResponse> getSession(@Body PairBody body);

    /**
     * Ends the pairing for the given session, and the Observable carries no body.
     */
    @DELETE("/devices/{session_id}/pair/")
    Observable<Void> logout(@Path("session_id") String session_id);

    /**
     * offset and limit are sent as query parameters to page through the list.
     */
    @GET("/devices/{session_id}/collections/")
    Observable<CollectionsResponse> getCollections(@Path("session_id") String session_id, @Query("offset") int offset,
                                                   @Query("limit") int limit);
    @GET("/devices/{session_id}/devices/")
    Observable<DevicesResponse> getDevices(@Path("session_id") String session_id, @Query("offset") int offset,
                                           @Query("limit") int limit);

    /**
     * place_id picks the collection whose contents are listed within the session.
     */
    @GET("/devices/{session_id}/collections/{place_id}/contents/")
    Observable<ContentsResponse> getContents(@Path("session_id") String session_id, @Path("place_id") long place_id, @Query("offset") int offset,
                                             @Query("limit") int limit);
}
