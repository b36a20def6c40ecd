/*
 * Declares the backend as Retrofit suspend calls. Each call is a POST to a path relative to the
 * base URL. Gson writes the body as JSON and parses the reply into the matching model. Callers
 * receive the whole Response and read body() themselves. Most calls take a string map, while
 * contact takes a list and login takes a typed request.
 */
package com.om999.network

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

/** The backend's calls: each posts a JSON object and gets {success, message, data}. */
interface ApiService {
    /** The body carries nothing the server reads. */
    @POST("contact")
    suspend fun getContact(@Body body: List<String>): Response<ContactResponse>

    /**
     * The reply's data tells whether the number exists, along with a name and status.
     */
    @POST("check_mobile")
    suspend fun checkMobile(@Body body: Map<String, String>): Response<CheckMobileResponse>

    /**
     * A null token is left out of the JSON, because the default Gson that RetrofitClient builds
     * skips null fields.
     */
    @POST("login")
    suspend fun login(@Body request: LoginRequest): Response<LoginResponse>

    /**
     * Replies in the same shape as login, so user data can come back with a successful
     * registration.
     */
    @POST("register")
    suspend fun register(@Body body: Map<String, String>): Response<LoginResponse>

    @POST("change_password")
    suspend fun changePassword(@Body body: Map<String, String>): Response<BasicResponse>

    @POST("update_profile")
    suspend fun updateProfile(@Body body: Map<String, String>): Response<BasicResponse>

    @POST("wallet")
    suspend fun getWalletBalance(@Body body: Map<String, String>): Response<WalletResponse>

    @POST("games")
    suspend fun getGames(@Body body: Map<String, String>): Response<GamesResponse>

    @POST("results")
    suspend fun getResults(@Body body: Map<String, String>): Response<ResultsResponse>

    @POST("settings")
    suspend fun getSettings(@Body body: Map<String, String>): Response<SettingsResponse>

    @POST("deposit")
    suspend fun createDeposit(@Body body: Map<String, String>): Response<BasicResponse>

    /** action "get" returns the stored details; action "save" stores the fields sent. */
    @POST("bank_details")
    suspend fun getBankDetails(@Body body: Map<String, String>): Response<BankDetailsResponse>

    @POST("withdraw_status")
    suspend fun getWithdrawStatus(@Body body: Map<String, String>): Response<WithdrawStatusResponse>

    @POST("withdraw")
    suspend fun submitWithdraw(@Body body: Map<String, @JvmSuppressWildcards Any>): Response<BasicResponse>

    /**
     * BetActivity calls this once for each bid and counts the successes itself.
     */
    @POST("place_bid")
    suspend fun placeBid(@Body body: Map<String, String>): Response<BasicResponse>

    @POST("used_digits")
    suspend fun getUsedDigits(@Body body: Map<String, String>): Response<UsedDigitsResponse>

    /**
     * unread_count is parsed as an Int.
     */
    @POST("notification_count")
    suspend fun getNotificationCount(@Body body: Map<String, String>): Response<NotificationCountResponse>

    /** Lists the user's notifications and marks them read. */
    @POST("notifications")
    suspend fun getNotifications(@Body body: Map<String, String>): Response<NotificationsResponse>

    /** type: "deposit", "withdraw", "winning" or "all". */
    @POST("transactions")
    suspend fun getTransactions(@Body body: Map<String, String>): Response<TransactionsResponse>
}
