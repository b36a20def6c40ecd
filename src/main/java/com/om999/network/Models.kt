/*
 * Holds the Gson shapes of the request and reply JSON. Each reply carries success, an optional
 * message and, for most calls, a data object. @SerializedName maps the server's snake_case keys to
 * camelCase fields, and fields without it must match the JSON key exactly. Balances, amounts,
 * limits and times stay strings as the server sends them, so callers format or parse them.
 */
package com.om999.network

import com.google.gson.annotations.SerializedName

/**
 * Used for calls whose reply has no data. BankDetailsActivity shows message when a save fails.
 */
data class BasicResponse(val success: Boolean, val message: String?)

/**
 * The only typed request body; fcmToken is written under the key firebase_token.
 */
data class LoginRequest(
    val mobile: String,
    val password: String,
    @SerializedName("firebase_token") val fcmToken: String?
)

/**
 * userId comes from user_id. balance is a string and may be absent.
 */
data class UserData(
    val name: String,
    val mobile: String,
    @SerializedName("user_id") val userId: Int,
    val balance: String?
)

data class LoginResponse(val success: Boolean, val message: String?, val data: UserData?)

/**
 * exists tells whether the mobile is already registered.
 */
data class CheckMobileData(val exists: Boolean, val name: String?, val status: String?)

data class CheckMobileResponse(val success: Boolean, val message: String?, val data: CheckMobileData?)

/**
 * Every field is nullable, so a reply missing any key still parses.
 */
data class ContactData(
    val whatsapp: String?,
    val phone: String?,
    val telegram: String?,
    @SerializedName("notice_board") val noticeBoard: String?,
    @SerializedName("upi_id") val upiId: String?,
    @SerializedName("manual_upi") val manualUpi: String?
)

data class ContactResponse(val success: Boolean, val message: String?, val data: ContactData?)

data class WalletData(val balance: String?)

data class WalletResponse(val success: Boolean, val message: String?, val data: WalletData?)

/**
 * Holds the panna and digit for the open and close sessions; each of the four may be null on its
 * own.
 */
data class ResultItem(
    @SerializedName("game_name") val gameName: String?,
    @SerializedName("open_panna") val openPanna: String?,
    @SerializedName("open_digit") val openDigit: String?,
    @SerializedName("close_panna") val closePanna: String?,
    @SerializedName("close_digit") val closeDigit: String?
)

/**
 * result is nested in the game and may be null.
 */
data class Game(
    val id: Int,
    @SerializedName("game_name") val gameName: String?,
    @SerializedName("open_time") val openTime: String?,
    @SerializedName("close_time") val closeTime: String?,
    val result: ResultItem?
)

data class GamesData(val games: List<Game>)

data class GamesResponse(val success: Boolean, val message: String?, val data: GamesData)

/**
 * results may be null, unlike the non-null games list in GamesData.
 */
data class ResultsData(val results: List<ResultItem>?)

data class ResultsResponse(val success: Boolean, val message: String?, val data: ResultsData?)

/**
 * Limits and times are strings, so a caller must parse them before comparing. For example, min_bid
 * "10" has to become a number before it can be checked against an entered amount.
 */
data class SettingsData(
    @SerializedName("min_deposit") val minDeposit: String?,
    @SerializedName("max_deposit") val maxDeposit: String?,
    @SerializedName("min_withdraw") val minWithdraw: String?,
    @SerializedName("max_withdraw") val maxWithdraw: String?,
    @SerializedName("min_transfer") val minTransfer: String?,
    @SerializedName("max_transfer") val maxTransfer: String?,
    @SerializedName("min_bid") val minBid: String?,
    @SerializedName("max_bid") val maxBid: String?,
    @SerializedName("welcome_bonus") val welcomeBonus: String?,
    @SerializedName("withdraw_open_time") val withdrawOpenTime: String?,
    @SerializedName("withdraw_close_time") val withdrawCloseTime: String?,
    @SerializedName("share_link") val shareLink: String?,
    val website: String?
)

data class SettingsResponse(val success: Boolean, val message: String?, val data: SettingsData?)

/**
 * Uses the same four keys as BankDetailsActivity.keys, so saved values read back into the same
 * fields.
 */
data class BankDetails(
    @SerializedName("account_holder") val accountHolder: String?,
    @SerializedName("bank_name") val bankName: String?,
    @SerializedName("account_number") val accountNumber: String?,
    val ifsc: String?
)

data class BankDetailsResponse(val success: Boolean, val message: String?, val data: BankDetails?)

/**
 * Nullable, so a missing is_available reads as null rather than false.
 */
data class WithdrawStatusData(@SerializedName("is_available") val isAvailable: Boolean?)

data class WithdrawStatusResponse(val success: Boolean, val message: String?, val data: WithdrawStatusData?)

/**
 * Digits already used, listed separately for the open and close sessions.
 */
data class UsedDigitsData(
    @SerializedName("open_digits") val openDigits: List<String>?,
    @SerializedName("close_digits") val closeDigits: List<String>?
)

data class UsedDigitsResponse(val success: Boolean, val message: String?, val data: UsedDigitsData?)

/**
 * A non-null Int. Gson sets fields without running a constructor, so a missing unread_count reads
 * as 0.
 */
data class NotificationCountData(@SerializedName("unread_count") val unreadCount: Int)

data class NotificationCountResponse(val success: Boolean, val message: String?, val data: NotificationCountData?)

data class NotificationItem(
    val id: Int,
    val title: String?,
    val message: String?,
    @SerializedName("created_at") val createdAt: String?
)

data class NotificationsData(val notifications: List<NotificationItem>)

data class NotificationsResponse(val success: Boolean, val message: String?, val data: NotificationsData?)

/** type: deposit, withdraw, bid or winning; amount as the server formats it. */
data class Transaction(
    val id: Int,
    val type: String?,
    val amount: String?,
    val status: String?,
    val note: String?,
    @SerializedName("created_at") val createdAt: String?
)

/**
 * The list that BasePageActivity.TransactionAdapter renders row by row.
 */
data class TransactionsData(val transactions: List<Transaction>)

data class TransactionsResponse(val success: Boolean, val message: String?, val data: TransactionsData?)
