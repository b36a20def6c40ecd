package com.om999.network

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {
    /** The backend's address: the system property "om999.api.url", else the backend on this machine. */
    val baseUrl: String get() = System.getProperty("om999.api.url") ?: "http://127.0.0.1:8080/"

    private var client: Pair<String, ApiService>? = null

    val apiService: ApiService
        @Synchronized get() {
            val url = baseUrl
            client?.let { if (it.first == url) return it.second }
            val service = Retrofit.Builder()
                .baseUrl(url)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService::class.java)
            client = url to service
            return service
        }

    /** The body of [request], made on the IO dispatcher; null when there is none or the call throws. */
    suspend fun <T> bodyOrNull(request: suspend ApiService.() -> Response<T>): T? = try {
        withContext(Dispatchers.IO) { apiService.request() }.body()
    } catch (e: Exception) {
        null
    }
}
