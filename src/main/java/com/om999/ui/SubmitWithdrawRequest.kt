/*
 * Sends the payload to submitWithdraw and returns the raw Retrofit response without checking it.
 */
package com.om999.ui

import com.om999.network.BasicResponse
import com.om999.network.RetrofitClient
import retrofit2.Response

internal suspend fun submitWithdrawRequest(payload: Map<String, Any>): Response<BasicResponse> =
    RetrofitClient.apiService.submitWithdraw(payload)
