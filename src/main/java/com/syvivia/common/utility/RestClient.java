/*
 * Wraps a Retrofit 1 RestAdapter whose endpoint is the full URL given to the constructor. Each
 * service method posts to "/", so that URL is the target. The upload service sends multipart
 * forms, with the file as a TypedFile part next to the token, role and flags. The error service
 * sends a form-encoded message. Every method takes a Callback, so each call returns at once and
 * the answer arrives through the callback.
 */
package com.syvivia.common.utility;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.mime.TypedFile;

/**
 * Retrofit client whose endpoint is the full URL of one server call.
 */
public class RestClient {
    public interface UploadService {
        /**
         * Multipart, so the file streams as its own part and the other values go as text parts by
         * their names, "Oriention" included.
         */
        @Multipart
        @POST("/")
        void upload(@Part("file") TypedFile file, @Part("UniqueId") String uniqueId,
                    @Part("MessageText") String messageText, @Part("FileDescription") String fileDescription,
                    @Part("Token") String token, @Part("RoleType") String roleType,
                    @Part("Oriention") int oriention, @Part("IsMobile") boolean isMobile, Callback<Response> callback);

        @Multipart
        @POST("/")
        void UploadTempFile(@Part("file") TypedFile file, @Part("TokenBearer") String tokenBearer,
                            @Part("UniqueId") String uniqueId, @Part("Token") String token,
                            @Part("RoleType") String roleType, @Part("Oriention") int oriention,
                            @Part("IsMobile") boolean isMobile, Callback<Response> callback);
    }

    public interface ErrorSendingService {
        /**
         * Form-encoded, because it sends only short text fields and no file.
         */
        @FormUrlEncoded
        @POST("/")
        void SaveError(@Field("Token") String token, @Field("RoleType") String roleType,
                       @Field("Message") String message, Callback<Response> callback);
    }

    public final RestAdapter restAdapter;

    public RestClient(String url) {
        // Default adapter settings; only the endpoint is set.
        restAdapter = new RestAdapter.Builder().setEndpoint(url).build();
    }

    /**
     * Each call creates a new service proxy from the same adapter.
     */
    public UploadService getService() {
        return restAdapter.create(UploadService.class);
    }

    public ErrorSendingService getErrorSendingService() {
        return restAdapter.create(ErrorSendingService.class);
    }
}
