/*
 * Builds a Retrofit client that posts one multipart part to the relative path upload and turns the
 * JSON reply into UploadResponse with Gson.
 */
package com.fendaro.ztc.api

import com.fendaro.ztc.model.UploadResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

object ApiClient {
    /**
     * The value is read on each getService call, so reassigning it changes only services built
     * later.
     */
    var baseUrl: String = System.getProperty("ztc.baseUrl") ?: "https://www.webapp.example/"

    fun getService(): ApiService = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()
        .create(ApiService::class.java)
}

interface ApiService {
    @Multipart
    @POST("upload")
    fun upload(@Part file: MultipartBody.Part): Call<UploadResponse>
}
